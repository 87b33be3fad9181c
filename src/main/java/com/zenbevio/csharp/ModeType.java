/*
 * Holds one constant, so every value of this type is FADE_IN_OUT or null.
 */
package com.zenbevio.csharp;

/**
 * How LaunchAnimator shows a splash image. FADE_IN_OUT fades the image in and, when another image
 * follows, out again.
 */
enum ModeType {
    FADE_IN_OUT
}
