/*
 * Draws a pay type as a card in the two-column grid by inflating the landscape layout into
 * NewPayUIItemView; cards need no dividers.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;

/**
 * A pay type as a card of the two-column grid.
 */
public class NewPayUIItemLandscapeView extends NewPayUIItemView {

    public NewPayUIItemLandscapeView(Context context) {
        super(context, "ty_sdk_new_pay_item_landscape");
    }

    @Override
    public void setDivideUI(boolean showMore, int position, int totalCount) {
        // Cards are apart from each other, so there is no line between them.
    }
}
