/*
 * Base confirmation dialog with a title, content text and confirm and cancel buttons, which back
 * press and outside touches cannot dismiss. Callers must set the title, content and button texts
 * before the dialog is first shown, because onCreate inflates the layout and bindView copies those
 * fields into the views only then. Cancel only dismisses, while confirm dismisses and then calls
 * the listener given to the constructor.
 */
package com.alritra.gamecenter.android.third.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.ResourceUtil;

public class TyYDBaseDialog extends Dialog {

    protected TextView tvTitle, tvContent, tvCancel, tvConfirm;

    protected CharSequence content;

    protected String title;
    protected String confirmText;
    protected String cancelText;

    protected View.OnClickListener onSuccClickListener;

    public TyYDBaseDialog(Context context, View.OnClickListener onSuccClickListener) {
        super(context, ResourceUtil.getStyleId(SDKWrapper.getInstance().getAct(),
                "sdk_dialog_style"));
        this.onSuccClickListener = onSuccClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With both flags off, only the two buttons can close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        Window window = getWindow();
        // requestFeature has to run before setContentView, which follows, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getContentView());
        // A fixed width of 315 dp in pixels, with a height that follows the content.
        setSize(ResourceUtil.dpToPx(getContext(), 315), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected View getContentView() {
        // The window background is replaced with a fully transparent color.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(getLayoutId("ty_sdk_dialog_yd_login_base_ui"),
                null);
        bindView(view);

        return view;
    }


    protected int getLayoutId(String res) {
        return ResourceUtil.getLayoutId(this.getContext(), res);
    }

    /**
     * 描述：find view
     */
    public View findViewById(View view, String res) {
        // Looks a view up by resource name inside the given view rather than by numeric id.
        return view
                .findViewById(getId(res));
    }

    protected int getId(String res) {
        return ResourceUtil.getId(this.getContext(), res);
    }

    /**
     * Restyles links only when content is a SpannableString: each ClickableSpan gets a wrapper
     * over the same range and flags that forwards clicks to it and draws the text blue without
     * underline. Other types, including SpannedString, are stored as given, and the call only
     * takes effect before the dialog is created.
     */
    public void setContent(CharSequence content) {
        if (content instanceof SpannableString) {
            // The copy leaves the caller's string unchanged, and the original spans stay in it
            // alongside the wrappers.
            SpannableString spannableString = new SpannableString(content);
            int spannableLen = spannableString.length();

            ClickableSpan[] spans = spannableString.getSpans(0, spannableLen, ClickableSpan.class);
            for (ClickableSpan span : spans) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        span.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        //设置文字颜色
                        paint.setColor(Color.parseColor("#FF1677FF"));
                        // 去掉下划线
                        paint.setUnderlineText(false);
                    }
                }, spannableString.getSpanStart(span), spannableString.getSpanEnd(span),
                        spannableString.getSpanFlags(span));
            }

            content = spannableString;
        }
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveText(String positiveText) {
        this.confirmText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.cancelText = negativeText;
    }


    /**
     * The inflated layout must contain all four ids, since each result is cast and used at once.
     */
    protected void bindView(View view) {
        tvTitle = (TextView) findViewById(view, "tv_ty_sdk_yd_login_base_ui_title");
        tvContent = (TextView) findViewById(view, "tv_ty_sdk_yd_login_base_ui_content");
        tvCancel = (TextView) findViewById(view, "btn_ty_sdk_privacy_confirm_cancel");
        tvConfirm = (TextView) findViewById(view, "btn_ty_sdk_privacy_confirm_ok");
        // A transparent highlight color removes the pressed-link background. LinkMovementMethod is what makes
        // the ClickableSpans respond to taps.
        tvContent.setHighlightColor(Color.TRANSPARENT);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvTitle.setText(this.title);
        tvContent.setText(this.content);
        tvConfirm.setText(this.confirmText);
        tvCancel.setText(this.cancelText);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TyYDBaseDialog.this.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the listener runs with the dialog already
                // closing.
                TyYDBaseDialog.this.dismiss();
                if (onSuccClickListener != null) {
                    onSuccClickListener.onClick(v);
                }

            }
        });
    }


    /**
     * 描述：设置Dialog大小.
     *
     * @param width 宽
     * @param height 高
     */
    public void setSize(int width, int height) {
        // Centers the window and applies the size in pixels or LayoutParams constants, and does
        // nothing when there is no window.
        Window window = this.getWindow();

        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.height = height;
            lp.width = width;

            window.setAttributes(lp);
        }
    }
}
