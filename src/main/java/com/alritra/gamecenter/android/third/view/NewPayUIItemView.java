/*
 * Base of the pay-type views. A subclass names its layout, and the constructor inflates it and
 * finds the name label; the dialog then calls setPayData, setSelectedCurrentPayType and
 * setDivideUI on each item.
 */
package com.alritra.gamecenter.android.third.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alritra.gamesdk.pay.model.PayType;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * One pay type in AlriTraNewPayDialog. The chosen type is drawn selected (outline and tick).
 */
public abstract class NewPayUIItemView extends FrameLayout {

    private final TextView tvName;

    public NewPayUIItemView(Context context, String layoutName) {
        super(context);
        // Inflated with this view as the attached root, so the label is found on this view; every
        // layout passed in must hold tv_ty_sdk_pay_item_name.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), this);
        tvName = findViewById(ResourceUtil.getId(context, "tv_ty_sdk_pay_item_name"));
    }

    /**
     * Shows the type's name, or its paytype when the server gave no name.
     */
    public void setPayData(PayType payType) {
        tvName.setText(TextUtils.isEmpty(payType.name) ? payType.paytype : payType.name);
    }

    public void setSelectedCurrentPayType(boolean selected) {
        // Sets the view's selected state, which a ViewGroup passes on to its children, so
        // selectors in the layout can show it.
        setSelected(selected);
    }

    /**
     * @param showMore   whether all types are listed
     * @param position   the item's position in the list
     * @param totalCount the number of all types, listed or not
     */
    public abstract void setDivideUI(boolean showMore, int position, int totalCount);
}
