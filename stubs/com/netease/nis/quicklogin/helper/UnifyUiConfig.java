/*
 * Stand-in for NetEase Yidun quicklogin (one-pass phone login), which no registry serves; see
 * QuickLogin.
 */
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.MaskNumberListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the auth screen shows and whom it tells. Texts, drawables and sizes (in dp) are kept by
 * name and read back by the screen with get; the listeners and custom views have their own fields.
 */
public class UnifyUiConfig {
    public final Context context;
    public final Map<String, Object> values;
    public final List<CustomView> customViews;
    public final MaskNumberListener maskNumberListener;
    public final ClickEventListener clickEventListener;
    public final ActivityLifecycleCallbacks lifecycleCallbacks;
    public final LoginListener loginListener;

    public static class CustomView {
        public final View view;
        public final String viewId;
        public final int positionType;
        public final LoginUiHelper.CustomViewListener listener;

        CustomView(View view, String viewId, int positionType, LoginUiHelper.CustomViewListener listener) {
            this.view = view;
            this.viewId = viewId;
            this.positionType = positionType;
            this.listener = listener;
        }
    }

    private UnifyUiConfig(Builder builder, Context context) {
        this.context = context;
        this.values = builder.values;
        this.customViews = builder.customViews;
        this.maskNumberListener = builder.maskNumberListener;
        this.clickEventListener = builder.clickEventListener;
        this.lifecycleCallbacks = builder.lifecycleCallbacks;
        this.loginListener = builder.loginListener;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name, T defaultValue) {
        Object value = values.get(name);
        return value == null ? defaultValue : (T) value;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<CustomView> customViews = new ArrayList<>();
        private MaskNumberListener maskNumberListener;
        private ClickEventListener clickEventListener;
        private ActivityLifecycleCallbacks lifecycleCallbacks;
        private LoginListener loginListener;

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        /**
         * This stub keeps only the mode, width and height and ignores offsetX, offsetY and
         * isBottomDialog, unlike the Yidun SDK, which uses them to place the dialog and can pin it
         * to the bottom of the screen.
         */
        public Builder setDialogMode(boolean isDialogMode, int width, int height, int offsetX, int offsetY, boolean isBottomDialog) {
            return set("dialogMode", isDialogMode).set("dialogWidth", width).set("dialogHeight", height);
        }

        public Builder setBackgroundImageDrawable(Drawable drawable) {
            return set("backgroundImage", drawable);
        }

        public Builder setLoadingVisible(boolean visible) {
            return set("loadingVisible", visible);
        }

        public Builder setHideNavigation(boolean hide) {
            return set("hideNavigation", hide);
        }

        public Builder setLogoIconDrawable(Drawable drawable) {
            return set("logoIcon", drawable);
        }

        public Builder setLogoWidth(int width) {
            return set("logoWidth", width);
        }

        public Builder setLogoHeight(int height) {
            return set("logoHeight", height);
        }

        public Builder setLogoTopYOffset(int offset) {
            return set("logoTopYOffset", offset);
        }

        public Builder setMaskNumberColor(int color) {
            return set("maskNumberColor", color);
        }

        public Builder setMaskNumberTopYOffset(int offset) {
            return set("maskNumberTopYOffset", offset);
        }

        public Builder setMaskNumberDpSize(int size) {
            return set("maskNumberDpSize", size);
        }

        public Builder setMaskNumberListener(MaskNumberListener listener) {
            maskNumberListener = listener;
            return this;
        }

        public Builder setSloganDpSize(int size) {
            return set("sloganDpSize", size);
        }

        public Builder setSloganColor(int color) {
            return set("sloganColor", color);
        }

        public Builder setSloganTopYOffset(int offset) {
            return set("sloganTopYOffset", offset);
        }

        public Builder setLoginBtnText(String text) {
            return set("loginBtnText", text);
        }

        public Builder setLoginBtnTextColor(int color) {
            return set("loginBtnTextColor", color);
        }

        public Builder setLoginBtnWidth(int width) {
            return set("loginBtnWidth", width);
        }

        public Builder setLoginBtnHeight(int height) {
            return set("loginBtnHeight", height);
        }

        public Builder setLoginBtnTextDpSize(int size) {
            return set("loginBtnTextDpSize", size);
        }

        public Builder setLoginBtnTopYOffset(int offset) {
            return set("loginBtnTopYOffset", offset);
        }

        public Builder setLoginBtnBackgroundDrawable(Drawable drawable) {
            return set("loginBtnBackground", drawable);
        }

        public Builder setPrivacyTextStart(String text) {
            return set("privacyTextStart", text);
        }

        public Builder setPrivacyTextEnd(String text) {
            return set("privacyTextEnd", text);
        }

        public Builder setProtocolText(String text) {
            return set("protocolText", text);
        }

        public Builder setProtocolLink(String link) {
            return set("protocolLink", link);
        }

        public Builder setProtocol2Text(String text) {
            return set("protocol2Text", text);
        }

        public Builder setProtocol2Link(String link) {
            return set("protocol2Link", link);
        }

        public Builder setProtocol3Text(String text) {
            return set("protocol3Text", text);
        }

        public Builder setProtocol3Link(String link) {
            return set("protocol3Link", link);
        }

        public Builder setHidePrivacyCheckBox(boolean hide) {
            return set("hidePrivacyCheckBox", hide);
        }

        public Builder setPrivacyMarginLeft(int margin) {
            return set("privacyMarginLeft", margin);
        }

        public Builder setPrivacyMarginRight(int margin) {
            return set("privacyMarginRight", margin);
        }

        public Builder setPrivacyTextColor(int color) {
            return set("privacyTextColor", color);
        }

        public Builder setPrivacyProtocolColor(int color) {
            return set("privacyProtocolColor", color);
        }

        public Builder setPrivacyState(boolean checked) {
            return set("privacyState", checked);
        }

        public Builder setPrivacyDpSize(int size) {
            return set("privacyDpSize", size);
        }

        public Builder setProtocolConnect(String connect) {
            return set("protocolConnect", connect);
        }

        public Builder setPrivacyTextGravityCenter(boolean center) {
            return set("privacyTextGravityCenter", center);
        }

        public Builder setCheckBoxGravity(int gravity) {
            return set("checkBoxGravity", gravity);
        }

        public Builder setPrivacyLineSpacing(float add, float mult) {
            return set("privacyLineSpacingAdd", add).set("privacyLineSpacingMult", mult);
        }

        public Builder setCheckedImageDrawable(Drawable drawable) {
            return set("checkedImage", drawable);
        }

        public Builder setUnCheckedImageDrawable(Drawable drawable) {
            return set("unCheckedImage", drawable);
        }

        public Builder setPrivacyCheckBoxWidth(int width) {
            return set("privacyCheckBoxWidth", width);
        }

        public Builder setPrivacyCheckBoxHeight(int height) {
            return set("privacyCheckBoxHeight", height);
        }

        public Builder setPrivacyTextMarginLeft(int margin) {
            return set("privacyTextMarginLeft", margin);
        }

        public Builder setPrivacyBottomYOffset(int offset) {
            return set("privacyBottomYOffset", offset);
        }

        public Builder addCustomView(View view, String viewId, int positionType, LoginUiHelper.CustomViewListener listener) {
            customViews.add(new CustomView(view, viewId, positionType, listener));
            return this;
        }

        public Builder setClickEventListener(ClickEventListener listener) {
            clickEventListener = listener;
            return this;
        }

        public Builder setActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
            lifecycleCallbacks = callbacks;
            return this;
        }

        public Builder setLoginListener(LoginListener listener) {
            loginListener = listener;
            return this;
        }

        /**
         * context opens the auth screen.
         */
        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(this, context);
        }
    }
}
