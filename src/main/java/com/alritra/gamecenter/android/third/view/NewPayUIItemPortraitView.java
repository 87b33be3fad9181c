/*
 * Draws a pay type as a list row from the portrait layout, and hides the row's divider when it is
 * the last row the list shows.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.view.View;

import com.alritra.gamesdk.util.ResourceUtil;

/**
 * A pay type as a row of the one-column list; a line parts it from the row below.
 */
public class NewPayUIItemPortraitView extends NewPayUIItemView {

    /** Rows listed before "see more" is tapped, as in AlriTraNewPayDialog. */
    private static final int COUNT_WHEN_NOT_SHOW_MORE = 3;

    private final View vDivide;

    public NewPayUIItemPortraitView(Context context) {
        super(context, "ty_sdk_new_pay_item_portrait");
        vDivide = findViewById(ResourceUtil.getId(context, "v_ty_sdk_pay_item_divide"));
    }

    /**
     * The last listed row has no line: the last of all types once expanded, else the last of the
     * first three.
     */
    @Override
    public void setDivideUI(boolean showMore, int position, int totalCount) {
        int shownCount = showMore ? totalCount : Math.min(totalCount, COUNT_WHEN_NOT_SHOW_MORE);
        // Example: with 5 types, collapsed, shownCount is 3, so only position 2 loses its line;
        // with 0 types shownCount is -1 and no row matches.
        vDivide.setVisibility(position == shownCount - 1 ? View.GONE : View.VISIBLE);
    }
}
