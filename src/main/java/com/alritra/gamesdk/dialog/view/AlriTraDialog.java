/*
 * Base for the SDK's themed dialogs: onCreate installs the subclass's view and then lets it wire
 * listeners, with helpers that find resources by name through ResourceUtil and size the window.
 * Subclasses supply only getContentView and, when they need it, bindView.
 */
package com.alritra.gamesdk.dialog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.util.ResourceUtil;

/**
 * Base of the SDK's dialogs: the content comes from getContentView, then bindView wires it.
 */
public abstract class AlriTraDialog extends Dialog {

    public AlriTraDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before bindView, since the helpers used there find views by id
        // inside it.
        setContentView(getContentView());
        bindView();
    }

    protected abstract View getContentView();

    protected void bindView() {
    }

    protected int getLayoutId(String res) {
        // Resolves a layout by its resource name at run time rather than through a compiled id.
        return ResourceUtil.getLayoutId(getContext(), res);
    }

    /**
     * The view of that id name closes the dialog, then tells base.
     */
    protected void bindCloseBtn(final AlriTraDialog dialog, String idName, final SDKDialog.Base base) {
        findViewById(ResourceUtil.getId(getContext(), idName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes before onClose, so base is told only once the dialog is already
                // closing.
                dialog.dismiss();
                if (base != null) {
                    base.onClose();
                }
            }
        });
    }

    /**
     * Sizes and centres the window; does nothing before it exists.
     */
    public void setSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.width = width;
            lp.height = height;
            window.setAttributes(lp);
        }
    }
}
