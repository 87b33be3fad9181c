/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin. This is its auth screen: the masked number, the login button yd_btn_oauth, the
 * privacy box and text yd_tv_privacy, and the app's custom views, laid out from the UnifyUiConfig.
 */
package com.netease.nis.quicklogin.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.ClickEventListener;

public class YDQuickLoginActivity extends Activity {
    private UnifyUiConfig mConfig;
    private TextView mMaskNumber;
    private Button mLoginButton;
    private ImageView mCheckBox;
    private TextView mPrivacy;
    private boolean mChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mConfig = QuickLogin.getInstance().getUnifyUiConfig();
        QuickLogin.getInstance().onAuthScreen(this);
        setContentView(buildViews());
        if (mConfig.lifecycleCallbacks != null) {
            mConfig.lifecycleCallbacks.onCreate(this);
        }
        if (mConfig.maskNumberListener != null) {
            mConfig.maskNumberListener.onGetMaskNumber(mMaskNumber, mMaskNumber.getText().toString());
        }
    }

    private View buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x99000000);
        RelativeLayout container = new RelativeLayout(this);
        container.setBackground(mConfig.<Drawable>get("backgroundImage", null));
        boolean dialog = mConfig.get("dialogMode", false);
        root.addView(container, new FrameLayout.LayoutParams(dialog ? size("dialogWidth") : ViewGroup.LayoutParams.MATCH_PARENT,
                dialog ? size("dialogHeight") : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ImageView logo = new ImageView(this);
        logo.setImageDrawable(mConfig.<Drawable>get("logoIcon", null));
        container.addView(logo, fromTop(size("logoWidth"), size("logoHeight"), "logoTopYOffset"));

        // The number sits one layout below the container, as the app expects of this screen.
        FrameLayout numberLayout = new FrameLayout(this);
        mMaskNumber = new TextView(this);
        mMaskNumber.setText(QuickLogin.getInstance().getMaskNumber());
        mMaskNumber.setTextColor(mConfig.get("maskNumberColor", Color.BLACK));
        mMaskNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mConfig.get("maskNumberDpSize", 20));
        numberLayout.addView(mMaskNumber);
        container.addView(numberLayout, fromTop(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, "maskNumberTopYOffset"));

        mLoginButton = new Button(this);
        mLoginButton.setId(getId("yd_btn_oauth"));
        mLoginButton.setText(mConfig.get("loginBtnText", "本机号码一键登录"));
        mLoginButton.setTextColor(mConfig.get("loginBtnTextColor", Color.WHITE));
        mLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mConfig.get("loginBtnTextDpSize", 16));
        mLoginButton.setBackground(mConfig.<Drawable>get("loginBtnBackground", null));
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogin();
            }
        });
        container.addView(mLoginButton, fromTop(size("loginBtnWidth"), size("loginBtnHeight"), "loginBtnTopYOffset"));

        LinearLayout privacyLayout = new LinearLayout(this);
        mCheckBox = new ImageView(this);
        mCheckBox.setVisibility(mConfig.get("hidePrivacyCheckBox", false) ? View.GONE : View.VISIBLE);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPrivacyChecked(!mChecked);
                if (mConfig.clickEventListener != null) {
                    mConfig.clickEventListener.onClick(ClickEventListener.EVENT_CHECKBOX, mChecked ? 1 : 0);
                }
            }
        });
        privacyLayout.addView(mCheckBox, new LinearLayout.LayoutParams(size("privacyCheckBoxWidth"), size("privacyCheckBoxHeight")));
        mPrivacy = new TextView(this);
        mPrivacy.setId(getId("yd_tv_privacy"));
        mPrivacy.setTextColor(mConfig.get("privacyTextColor", Color.DKGRAY));
        mPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mConfig.get("privacyDpSize", 12));
        mPrivacy.setText(buildPrivacyText());
        mPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyLayout.addView(mPrivacy);
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        privacyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        privacyParams.bottomMargin = dp(mConfig.get("privacyBottomYOffset", 0));
        container.addView(privacyLayout, privacyParams);
        setPrivacyChecked(mConfig.get("privacyState", false));

        for (final UnifyUiConfig.CustomView customView : mConfig.customViews) {
            if (customView.view.getParent() != null) {
                ((ViewGroup) customView.view.getParent()).removeView(customView.view);
            }
            container.addView(customView.view);
            customView.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customView.listener != null) {
                        customView.listener.onClick(YDQuickLoginActivity.this, YDQuickLoginActivity.this, v);
                    }
                }
            });
        }
        return root;
    }

    /**
     * start + protocol + connect + protocol 2 (+ connect + protocol 3) + end; each protocol opens
     * ProtocolDetailActivity with its title and link.
     */
    private CharSequence buildPrivacyText() {
        String connect = mConfig.get("protocolConnect", "和");
        SpannableStringBuilder text = new SpannableStringBuilder(mConfig.get("privacyTextStart", "登录即同意"));
        appendProtocol(text, "protocolText", "protocolLink");
        text.append(connect);
        appendProtocol(text, "protocol2Text", "protocol2Link");
        if (!TextUtils.isEmpty(mConfig.<String>get("protocol3Text", null))) {
            text.append(connect);
            appendProtocol(text, "protocol3Text", "protocol3Link");
        }
        return text.append(mConfig.get("privacyTextEnd", ""));
    }

    private void appendProtocol(SpannableStringBuilder text, String textName, String linkName) {
        final String title = mConfig.get(textName, "");
        final String url = mConfig.get(linkName, "");
        int start = text.length();
        text.append(title);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(YDQuickLoginActivity.this, ProtocolDetailActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void onClickLogin() {
        if (mConfig.clickEventListener != null) {
            mConfig.clickEventListener.onClick(ClickEventListener.EVENT_LOGIN_BUTTON, mChecked ? 1 : 0);
        }
        if (mChecked) {
            QuickLogin.getInstance().onAuthLogin();
        } else if (mConfig.loginListener == null || !mConfig.loginListener.onDisagreePrivacy(mPrivacy, mLoginButton)) {
            Toast.makeText(this, "请先阅读并同意服务协议", Toast.LENGTH_SHORT).show();
        }
    }

    public void setPrivacyChecked(boolean checked) {
        mChecked = checked;
        mCheckBox.setImageDrawable(mConfig.<Drawable>get(checked ? "checkedImage" : "unCheckedImage", null));
    }

    @Override
    public void onBackPressed() {
        QuickLogin.getInstance().onAuthCancel();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mConfig.lifecycleCallbacks != null) {
            mConfig.lifecycleCallbacks.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mConfig.lifecycleCallbacks != null) {
            mConfig.lifecycleCallbacks.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConfig.lifecycleCallbacks != null) {
            mConfig.lifecycleCallbacks.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mConfig.lifecycleCallbacks != null) {
            mConfig.lifecycleCallbacks.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mConfig.lifecycleCallbacks != null) {
            mConfig.lifecycleCallbacks.onDestroy(this);
        }
        QuickLogin.getInstance().onAuthScreen(null);
    }

    private RelativeLayout.LayoutParams fromTop(int width, int height, String offsetName) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = dp(mConfig.get(offsetName, 0));
        return params;
    }

    /**
     * A size set in dp, or WRAP_CONTENT when it is not set.
     */
    private int size(String name) {
        Integer dp = mConfig.get(name, null);
        return dp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(dp);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int getId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
