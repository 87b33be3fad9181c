/*
 * Holds four pixel margins that are fixed at construction; NotchUtils builds it and reads it back.
 */
package com.plugins.lib.base;

/**
 * Screen margins in pixels taken by a notch or cutout. The default is all zero: no notch.
 */
public class DisplayMarginSize {
    private int top;
    private int left;
    private int bottom;
    private int right;

    public DisplayMarginSize() {
    }

    public DisplayMarginSize(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    /**
     * Returns the bottom margin; callers use this spelling.
     */
    public int getBootom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }
}
