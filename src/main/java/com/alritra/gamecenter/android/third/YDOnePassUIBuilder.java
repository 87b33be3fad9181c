/*
 * Builds the configuration for the quick-login library's one-pass authorization dialog. The dialog
 * has a fixed size and shows a logo, the masked phone number, a login button, a privacy line with
 * a checkbox and two or three protocol links, plus three added views: a text for logging in
 * another way, a back arrow and a close icon. Each user action the library reports is forwarded to
 * a single UIListener supplied by the caller. When the masked number arrives, its callback finds
 * the library's own login button and privacy text in the inflated layout, restyles them, keeps
 * them in one-element arrays and schedules a height correction. The privacy-confirm dialog later
 * clicks that kept button when the user accepts.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.listener.MaskNumberListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.alritra.gamecenter.android.third.dialog.TySdkPrivacyConfirmDialog;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.SDKLog;

public class YDOnePassUIBuilder {
    private static final String TAG = "YDOnePassUIBuilder";

    /**
     * Dialog size in dp passed to setDialogMode; DIALOG_HEIGHT is also the target that
     * fixYDOffsetYBug converts to pixels when it corrects the container's top margin.
     */
    public static final int DIALOG_WIDTH = 342;
    public static final int DIALOG_HEIGHT = 307;

    /**
     * Callbacks the caller implements; build registers library listeners that call every one of
     * these, and the two boolean click methods receive true only when the library reported value
     * 1.
     */
    interface UIListener {
        void onClickLoginWithOtherWay();

        void onClickBackIcon();

        void onClickCloseIcon();

        void onClickYDCheckBox(boolean isChecked);

        void onClickLoginBtn(boolean isChecked);

        void onDestroyYDUI(Activity activity);

        void onResume(Activity activity);

        void onClickAcceptPrivacyInDialog();

        void onGetMaskNumber(TextView tvMaskNumber, String number);
    }

    /**
     * The builder chain starts from applyChildrenProtocolLink, so a third protocol link exists
     * only when both its text and link are non-empty. The initial checkbox state is read from
     * YDRBStatus once, at build time, so later changes to that flag do not reach an already built
     * config.
     */
    public UnifyUiConfig build(final Activity activity, boolean showBackIcon, final UIListener listener) {
        final Resources resources = activity.getResources();

        // Each id comes from a name lookup; an unknown name gives id 0, and getDrawable then
        // throws Resources.NotFoundException, aborting build.
        Drawable loginBtnBg = resources.getDrawable(getDrawableResource(activity, "yidun_login_button"));
        Drawable bgDrawable = resources.getDrawable(getDrawableResource(activity, "yiudn_auth_dialog_bg"));
        final Drawable unCheckedDrawable = resources
                .getDrawable(getDrawableResource(activity, "ty_sdk_yidun_big_unchecked_icon"));
        final Drawable checkedDrawable = resources
                .getDrawable(getDrawableResource(activity, "ty_sdk_yidun_big_checked_icon"));

        final String privacyUrl = YDPrivacyHelper.getPrivacyLink();
        final String privacyName = YDPrivacyHelper.getProtocol();
        // One-element arrays let the anonymous listeners share references that are only found
        // later, since captured locals must be effectively final; both slots stay null until
        // onGetMaskNumber fills them.
        final TextView[] ydAcceptTextView = new TextView[1];
        final Button[] ydLoginButton = new Button[1];

        UnifyUiConfig.Builder ui = new UnifyUiConfig.Builder();

        return applyChildrenProtocolLink(ui)
                //弹窗模式
                .setDialogMode(true, DIALOG_WIDTH, DIALOG_HEIGHT, 0, 0, false)
                // 设置授权窗背景
                .setBackgroundImageDrawable(bgDrawable)
                // 隐藏loading
                .setLoadingVisible(false)
                // 隐藏导航栏
                .setHideNavigation(true)
                // 设置授权窗Logo
                .setLogoIconDrawable(activity.getDrawable(getDrawableResource(activity, "ty_sdk_default_logo")))
                .setLogoWidth(128).setLogoHeight(27).setLogoTopYOffset(23)
                .setMaskNumberColor(Color.parseColor("#FF444444"))
                .setMaskNumberTopYOffset(78)
                .setMaskNumberDpSize(25)
                .setMaskNumberListener(new MaskNumberListener(){
                    @Override
                    public void onGetMaskNumber(TextView view, String maskNumber) {
                        // Resets the manual-finish flag and reports the screen show before any
                        // view lookup, so both happen even if the lookups below fail.
                        YDRBStatus.getInstance().setFinishYDUIByManual(false);
                        YDLoginGAReport.getInstance().reportYDLoginActShow("yidun");

                        view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        view.setIncludeFontPadding(false);

                        ViewGroup container = null;
                        try {
                            // Assumes the number view sits two parents below the container that
                            // holds the login button and privacy text. If the cast succeeds but
                            // the button lookup throws, container stays set, so the later lookups
                            // still run but fixYDOffsetYBug is skipped.
                            container = (ViewGroup) view.getParent().getParent();
                            Button loginButton = (Button) container.findViewById(ResourceUtil.getId(view.getContext(), "yd_btn_oauth"));
                            loginButton.setIncludeFontPadding(false);
                            loginButton.getPaint().setFakeBoldText(true);
                            fixYDOffsetYBug(container);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each lookup has its own try, so a failure in one leaves the other
                        // reference intact; a findViewById miss stores null rather than throwing.
                        if (container != null) {
                            try {
                                ydAcceptTextView[0] = (TextView) container.findViewById(
                                        ResourceUtil.getId(view.getContext(), "yd_tv_privacy")
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (container != null) {
                            try {
                                // Kept so the privacy-confirm dialog can replay a click on the
                                // library's own login button.
                                ydLoginButton[0] = (Button) container.findViewById(ResourceUtil.getId(view.getContext(), "yd_btn_oauth"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Called last, after the styling and lookups, so the listener sees the
                        // restyled view.
                        listener.onGetMaskNumber(view, maskNumber);
                    }
                })
                // 设置品牌
                .setSloganDpSize(12)
                .setSloganColor(Color.parseColor("#FF999999"))
                .setSloganTopYOffset(115)
                // 设置登陆按钮
                .setLoginBtnText("本机号码登录")
                .setLoginBtnTextColor(Color.parseColor("#FFFFFF"))
                .setLoginBtnWidth(311)
                .setLoginBtnHeight(43)
                .setLoginBtnTextDpSize(17)
                .setLoginBtnTopYOffset(153)
                .setLoginBtnBackgroundDrawable(loginBtnBg)
                // 设置隐私栏
                .setPrivacyTextStart("我已阅读并同意")
                .setPrivacyTextEnd("")
                .setProtocolText("《用户协议》")
                .setProtocolLink(privacyName)
                .setProtocol2Text("《隐私政策》")
                .setProtocol2Link(privacyUrl)
                .setHidePrivacyCheckBox(false)
                .setPrivacyMarginLeft(0) .setPrivacyMarginRight(16)
                .setPrivacyTextColor(Color.parseColor("#FF444444"))
                .setPrivacyProtocolColor(Color.parseColor("#FF1677FF"))
                .setPrivacyState(YDRBStatus.getInstance().isYDCheckBoxStatus()).setPrivacyDpSize(12)
                .setProtocolConnect("、")
                .setPrivacyTextGravityCenter(false)
                .setCheckBoxGravity(Gravity.TOP)
                .setPrivacyLineSpacing(1.1f,0f)
                .setCheckedImageDrawable(checkedDrawable) //自定义勾选图片
                .setUnCheckedImageDrawable(unCheckedDrawable).setPrivacyCheckBoxWidth(33)
                .setPrivacyCheckBoxHeight(35)
                .setPrivacyTextMarginLeft(-1)//默认-1为关闭、其他为开启
                .setPrivacyBottomYOffset(14)
                // 添加自定义控件
                .addCustomView(buildLoginByOtherWaysView(activity), "tv_others_login", 0, new LoginUiHelper.CustomViewListener() {
                    @Override
                    public void onClick(final Context context, final Activity activity, View view) {
                        listener.onClickLoginWithOtherWay();
                    }
                }).addCustomView(buildBackView(activity, showBackIcon), "iv_my_back", 2, new LoginUiHelper.CustomViewListener() {
                    @Override
                    public void onClick(final Context context, final Activity activity, View view) {
                        listener.onClickBackIcon();
                    }
                }).addCustomView(buildCloseView(activity), "iv_my_close", 2, new LoginUiHelper.CustomViewListener() {
                    @Override
                    public void onClick(final Context context, final Activity activity, View view) {
                        listener.onClickCloseIcon();
                    }
                }).setClickEventListener(new ClickEventListener() {
                    @Override
                    public void onClick(int eventCode, int value) {
                        // value == 1 maps to true and any other value to false; event codes other
                        // than 4 and 2 are ignored.
                        if (eventCode == 4) {// 按钮点击事件
                            listener.onClickLoginBtn(value == 1);
                        } else if (eventCode == 2) {// 勾选框点击事件
                            listener.onClickYDCheckBox(value == 1);
                        }
                    }
                }).setActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                    // Counts activities created minus destroyed under these callbacks;
                    // onDestroyYDUI fires only when the count returns to zero. Example: two
                    // onCreate calls and one onDestroy leave 1 with no call; the second onDestroy
                    // reaches 0 and calls it.
                    private int liveActivityCount = 0;
                    @Override
                    public void onCreate(Activity activity) {
                        liveActivityCount++;
                    }

                    @Override
                    public void onStart(Activity activity) {

                    }

                    @Override
                    public void onResume(Activity activity) {
                        // Forwarded on every resume, including the first one after onCreate.
                        listener.onResume(activity);
                    }

                    @Override
                    public void onPause(Activity activity) {

                    }

                    @Override
                    public void onStop(Activity activity) {

                    }

                    @Override
                    public void onDestroy(Activity activity) {
                        liveActivityCount--;
                        if (liveActivityCount == 0) {
                            listener.onDestroyYDUI(activity);
                        }
                    }
                }).setLoginListener(new LoginListener() {
                    @Override
                    public boolean onDisagreePrivacy(TextView tv_privacy, Button btn_oauth) {
                        // Passes the privacy line's current text and the array holding the login
                        // button to the confirmation dialog, so accepting can replay the login
                        // click; returns true in every case.
                        showPrivacyAgreementConfirmDialog(tv_privacy.getContext(), tv_privacy.getText(), listener, ydLoginButton);
                        return true;
                    }
                })
                .build(activity);
    }

    // 按期望的弹窗高度手动调整容器的 topMargin
    private static void fixYDOffsetYBug(ViewGroup container) {
        // Deferred with post so the height is read after the current layout work instead of inside
        // the callback. The top margin becomes the measured height minus the expected height in
        // px: if DIALOG_HEIGHT converts to 921 px, a measured 1200 px gives 279, an equal height
        // gives 0, and a smaller one goes negative. Non-margin params are set back unchanged.
        container.post(new Runnable() {
            @Override
            public void run() {
                int displayHeight = container.getHeight();
                int expectedHeight = YDOnePassUIBuilder.dip2px(container.getContext(), DIALOG_HEIGHT);
                ViewGroup.LayoutParams lParams = container.getLayoutParams();
                SDKLog.d(TAG, "fixYDOffsetYBug, height:" + displayHeight + ", exceptHeight:" + expectedHeight + ", params:" + lParams);
                if (lParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)lParams;
                    params.topMargin = displayHeight - expectedHeight;
                }
                container.setLayoutParams(lParams);
            }
        });
    }

    /**
     * Adds the children's protocol as the third link, wrapped in 《》, only when TextUtils.isEmpty
     * is false for both text and link (null counts as empty); otherwise the builder is returned
     * untouched.
     */
    public UnifyUiConfig.Builder applyChildrenProtocolLink(UnifyUiConfig.Builder ui) {
        String childrenProtocolText = YDPrivacyHelper.getChildrenProtocolText();
        String childrenProtocolLink = YDPrivacyHelper.getChildrenProtocolLink();
        if (!TextUtils.isEmpty(childrenProtocolText) && !TextUtils.isEmpty(childrenProtocolLink)) {
            ui.setProtocol3Text("《" + childrenProtocolText + "》").setProtocol3Link(childrenProtocolLink);
        }
        return ui;
    }

    /**
     * Creates a new dialog on each refusal. On accept it first notifies the listener, then clicks
     * the kept login button only if onGetMaskNumber found one; otherwise just the listener is
     * told.
     */
    private void showPrivacyAgreementConfirmDialog(Context context, CharSequence contentText, UIListener listener, Button[] ydLoginButton) {
        TySdkPrivacyConfirmDialog dialog = new TySdkPrivacyConfirmDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAcceptPrivacyInDialog();
                if (ydLoginButton[0] != null) {
                    ydLoginButton[0].performClick();
                }
            }
        });
        dialog.setContent(contentText);
        dialog.show();
    }

    /**
     * A 43 dp square pinned top-left. When showBackIcon is false it is hidden with GONE rather
     * than left out, so it is still registered as a custom view with its click listener.
     */
    private ImageView buildBackView(Activity activity, boolean showBackIcon) {
        Resources resources = activity.getResources();
        ImageView view = new ImageView(activity);
        view.setImageDrawable(resources.getDrawable(getDrawableResource(activity, "ty_sdk_back_arrow")));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dip2px(activity, 43), dip2px(activity, 43));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(params);
        view.setVisibility(showBackIcon ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Same 43 dp size as the back arrow but pinned top-right, and never hidden.
     */
    private ImageView buildCloseView(Activity activity) {
        Resources resources = activity.getResources();
        ImageView view = new ImageView(activity);
        view.setImageDrawable(resources.getDrawable(getDrawableResource(activity, "ty_sdk_login_close")));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dip2px(activity, 43), dip2px(activity, 43));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Centered horizontally 216 dp from the top of its relative layout. The 15 dp padding on the
     * left, right and bottom enlarges the touch area without moving the text's top edge.
     */
    private static TextView buildLoginByOtherWaysView(Activity activity) {
        TextView view = new TextView(activity);
        view.setText("其他方式登录");
        view.setTextColor(Color.parseColor("#FF1677FF"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.getPaint().setFakeBoldText(true);
        params.topMargin = dip2px(activity, 216);
        view.setLayoutParams(params);
        int padding = ResourceUtil.dpToPx(activity, 15f);
        view.setPadding(padding, 0, padding, padding);
        return view;
    }

    /**
     * Delegates to Utils.dip2px; public and static so the static offset fix can use the same
     * conversion.
     */
    public static int dip2px(Context context, float dpValue) {
        return Utils.dip2px(context, dpValue);
    }

    /**
     * Resolves a drawable by name within the app's own package; returns 0 when no drawable has
     * that name.
     */
    private int getDrawableResource(Context context,String resourceName) {
        return context.getResources().
                getIdentifier(resourceName,"drawable", context.getPackageName());
    }
}
