/*
 * Runs a small login dialog with four kinds of panel: a saved-account picker, a delete-account
 * list, phone-number entry and verification-code entry. The current stage is held by the shared
 * TyLoginController singleton and decides which panel shows. Clicks ask the controller to change
 * state. updateUI hides every panel, then the current stage calls back into the public show
 * methods. A valid phone number leads to sending an SMS code and then to the code panel, which
 * verifies it. WeChat, guest and one-key logins go to the controller or its login listener, and
 * are gated by the privacy checkbox. Paths that end here set a close reason on the controller
 * before finish, and onDestroy turns that reason into the listener's onClose or onSucc call.
 */
package com.alritra.gamecenter.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.ui.ProtocolDetailActivity;
import com.alritra.gamecenter.android.third.CountDownTimer;
import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.Utils;
import com.alritra.gamecenter.android.third.YDLoginGAReport;
import com.alritra.gamecenter.android.third.YDPrivacyHelper;
import com.alritra.gamecenter.android.third.YDRBStatus;
import com.alritra.gamecenter.android.third.dialog.TySdkPrivacyConfirmDialog;
import com.alritra.gamecenter.android.third.dialog.TyYDBaseDialog;
import com.alritra.gamecenter.android.third.view.LoginUserInfoView;
import com.alritra.gamecenter.android.third.view.OnMultiClickListener;
import com.alritra.gamecenter.android.third.view.VerifyCodeInputView;
import com.alritra.gamecenter.android.third.view.YDLocalUserInfoAdapter;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.view.AlriTraLoadingDialog;
import com.alritra.gamesdk.util.SDKLog;

import java.util.List;

/**
 * Implements OperateListener so the account list adapter reports row delete and row select taps to
 * onClickDelRecord and onSelectRecord.
 */
public class CodeAuthLoginActivity extends Activity implements LoginUserInfoView.OperateListener {
    private static final String TAG = "CodeAuthLoginActivity";

    /**
     * Filled by getURLSpan and read later by the span click handlers when they open
     * ProtocolDetailActivity with the matching URL.
     */
    private String yidun_privacy_link;
    private String yidun_protocol_link;

    private ImageView ivBack; //返回按钮
    private ImageView ivClose; //关闭按钮

    private LoginUserInfoView selectedUserInfoView; //上次登录的用户信息
    private View vLoginBtn;  //登录按钮
    private View vOtherLoginBtn; //其它方式登录按钮
    private ViewGroup vgUserListRoot; //用户列表布局的根
    private ViewGroup vgShowUserListContainer; //用户列表容器
    private ViewGroup vgSelectedUserInfoViewContainer;
    private ListView lvLocalUserInfo; //登录用户的列表
    private ViewGroup llAddAccount; //添加一个其他账号
    private ViewGroup llDelAccount; //删除一个其他账号
    private ViewGroup llDelDone; //删除完成
    private YDLocalUserInfoAdapter localUserInfoAdapter;

    private ImageView ivAcceptPrivacyCheck; //选中隐私框
    private TextView tvAcceptPrivacy; //隐私协议的文本
    private ViewGroup llInputPhoneContainer; //输入手机号码布局的容器
    private TextView tvOnePassEntry; //一键登录的入口
    private View vOnePassEntrySep;
    private ViewGroup vgInputPhoneLayout; //用户输入手机号码的布局
    private EditText etPhone;
    private ImageView ivClearInputPhone; //清空用户输入缓冲
    private TextView btnNextStep;
    private View vQuickGame; //快速游戏登录
    private View vWxLogin; //微信登录

    private ViewGroup vgInputVerifyLayout; //用户输入验证码的布局
    private VerifyCodeInputView vVerifyInput;
    private TextView tvSendVerifyCodeToMobileHint;
    private Button btnReSendVerifyCode;
    private TextView tvReSendVerifyCodeCountDownHint;

    /**
     * Whole seconds left before a resend is allowed; 0 means the resend button shows instead of
     * the countdown hint. Only the timer callbacks write it.
     */
    private int mSendVerifyCodeCountDownSecond = 0;

    /**
     * Shared singleton that holds the current stage, the stored phone number, the selected record
     * and the close reason read in onDestroy.
     */
    private final TyLoginController mController = TyLoginController.getIns();
    private final YDLoginGAReport mGAReport = YDLoginGAReport.getInstance();

    /**
     * Built on the first showLoading call and reused afterward.
     */
    private AlriTraLoadingDialog mLoading;

    /**
     * Built with 60 * 1000 ms and a 500 ms interval. Each tick and the finish push the new second
     * count into the resend hint.
     */
    private final CountDownTimer mSendVerifyCodeCountDownTimer = new CountDownTimer(60 * 1000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);
            // Rounds to the nearest second. For example, 59 400 ms gives 59.4 + 0.5 = 59.9, which
            // casts to 59, while 59 600 ms gives 60.1, which casts to 60.
            mSendVerifyCodeCountDownSecond = (int) (((float) millisUntilFinished / 1000) + 0.5f);
            refreshReSendHintUIFromState();
        }

        @Override
        public void onFinish() {
            // Zero makes refreshReSendHintUIFromState hide the countdown text and show the resend
            // button again.
            mSendVerifyCodeCountDownSecond = 0;
            refreshReSendHintUIFromState();
        }
    };

    /**
     * The starting state goes through the controller, not the Intent. onCreate reads it back with
     * getMarkStartActivityState, so the mark must be set before startActivity.
     */
    public static void startToIt(Activity activity, CodeAuthUIState state) {
        Intent intent = new Intent(activity, CodeAuthLoginActivity.class);
        TyLoginController.getIns().markStartActivityState(state);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKLog.d(TAG, "onCreate start");
        // requestWindowFeature must come before setContentView. The window attributes are then set
        // to a fixed 342 by 307 dp box centered on screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayoutResource("activity_code_auth_login"));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = Utils.dip2px(this, 342);
        lp.height = Utils.dip2px(this, 307);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        // The controller is given this activity before initState runs with the state that
        // startToIt marked.
        mController.onCodeAuthCreate(this);
        mController.initState(mController.getMarkStartActivityState());
        // Defaults the close reason to CLOSE_FOR_CLOSE, so any finish that does not set another
        // reason reports onClose from onDestroy.
        mController.setCloseFor(TyLoginController.CLOSE_FOR_CLOSE);
        // Views must be looked up before initData fills the adapter and before updateUI lets the
        // stage toggle their visibility.
        initViews();
        initData();
        updateUI();

        mGAReport.reportAuthOnCreate();

        SDKLog.d(TAG + ", onCreate x,mState:" + mController);
    }

    @Override
    protected void onDestroy() {
        // The switch handles only CLOSE_FOR_CLOSE and CLOSE_FOR_SUCC. Any other reason, such as
        // CLOSE_FOR_SWITCH_ONE_KEY, reaches neither listener callback.
        final TyLoginController.LoginListener loginListener = mController.getLoginListener();
        SDKLog.d("onDestroy, loginListener:" + loginListener + ", closeFor:" + mController.getCloseFor());
        if (loginListener != null) {
            switch (mController.getCloseFor()) {
                case TyLoginController.CLOSE_FOR_CLOSE:
                    loginListener.onClose();
                    break;
                case TyLoginController.CLOSE_FOR_SUCC:
                    loginListener.onSucc();
                    break;
            }
        }
        // Cancels the resend countdown so no later tick refreshes views of this destroyed
        // activity.
        mSendVerifyCodeCountDownTimer.cancel();
        mController.onCodeAuthDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default finish does not run. The tap is
        // reported, and then the current stage's onBackByKeyDown handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mGAReport.reportAuthClickOtherLoginView("on_key_down");
            mController.getCurrentStage().onBackByKeyDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        ivBack = ((ImageView) getViews("iv_ty_sdk_login_back"));
        ivClose = ((ImageView) getViews("iv_ty_sdk_login_close"));
        // The back and close icons and the login and step buttons use OnMultiClickListener. The
        // user-info, add, delete and done rows use a plain OnClickListener.
        ivBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickBackIcon();
            }
        });
        ivClose.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickCloseIcon();
            }
        });

        vgUserListRoot = ((ViewGroup) getViews("vg_ty_sdk_login_user_list_layout"));
        selectedUserInfoView = ((LoginUserInfoView) getViews("infoView_ty_sdk_user_list_selected"));
        vgSelectedUserInfoViewContainer = ((ViewGroup) getViews("vg_ty_sdk_user_list_selected_container"));
        vLoginBtn = getViews("tv_ty_sdk_user_list_login_button");
        vOtherLoginBtn = getViews("tv_ty_sdk_user_list_other_login_button");
        vgShowUserListContainer = ((ViewGroup) getViews("ll_ty_sdk_user_list_container"));
        lvLocalUserInfo = ((ListView) getViews("lv_ty_sdk_user_list_data"));
        llAddAccount = ((ViewGroup) getViews("ll_ty_sdk_user_list_add_account"));
        llDelAccount = ((ViewGroup) getViews("ll_ty_sdk_user_list_del_account"));
        llDelDone = ((ViewGroup) getViews("ll_ty_sdk_user_list_del_done"));

        // The adapter reports row actions back to this activity through the OperateListener
        // methods.
        localUserInfoAdapter = new YDLocalUserInfoAdapter();
        localUserInfoAdapter.setOnClickDeleteRecordListener(this);
        lvLocalUserInfo.setAdapter(localUserInfoAdapter);

        selectedUserInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUserInfoView();
            }
        });

        llAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAddAccount();
            }
        });

        llDelAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelAccountUI();
            }
        });

        vLoginBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickLoginSelectedUser();
            }
        });

        vOtherLoginBtn.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickLoginOtherWay();
            }
        });

        llDelDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelAccountDone();
            }
        });

        vgInputPhoneLayout = ((ViewGroup) getViews("vg_ty_sdk_login_input_phone_layout"));
        etPhone = ((EditText) getViews("et_ty_sdk_login_phone_input"));
        ivClearInputPhone = ((ImageView) getViews("iv_ty_sdk_login_phone_clear_input"));
        btnNextStep = ((TextView) getViews("btn_ty_sdk_login_next_step"));
        vQuickGame = (getViews("ll_ty_sdk_login_quick_game"));
        vWxLogin = (getViews("ll_ty_sdk_login_wx"));
        ivAcceptPrivacyCheck = ((ImageView) getViews("tv_ty_sdk_login_input_phone_check_box"));
        tvAcceptPrivacy = (TextView) getViews("tv_ty_sdk_login_accept_privacy");
        llInputPhoneContainer = ((ViewGroup) getViews("ll_ty_sdk_login_phone_input_container"));
        tvOnePassEntry = (TextView) getViews("tv_ty_sdk_login_input_phone_one_pass_entry");
        vOnePassEntrySep = getViews("v_ty_sdk_login_input_phone_sep");

        {
            // Next starts disabled and the input container starts unselected. The text watcher and
            // focus listener set in setPhoneEditTextListener drive both afterward.
            btnNextStep.setEnabled(false);
            llInputPhoneContainer.setSelected(false);

            setPhoneEditTextListener(etPhone, btnNextStep);
            ivClearInputPhone.setVisibility(View.GONE);
            ivClearInputPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etPhone.setText("");
                    etPhone.requestFocus();
                }
            });
            btnNextStep.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    onClickSendVerifyCodeByNextStep();
                }
            });
            vQuickGame.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    onClickQuickGame();
                }
            });
            vWxLogin.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    onClickWxLogin();
                }
            });
            // The guest and WeChat entries are hidden according to the flags read from YDRBStatus.
            if (YDRBStatus.getInstance().isHideGuest()) {
                vQuickGame.setVisibility(View.GONE);
            }
            if (YDRBStatus.getInstance().isHideWx()) {
                vWxLogin.setVisibility(View.GONE);
            }
            ivAcceptPrivacyCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_IGNORE_GLOBAL_SETTING plays the haptic tap even when the system haptic
                    // setting is off.
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    onClickAcceptPrivacyCheckBox();
                }
            });
            // The CA checkbox status is seeded from the YD checkbox status each time this activity
            // is created, then shown on the check icon.
            YDRBStatus.getInstance().setCACheckBoxStatus(YDRBStatus.getInstance().isYDCheckBoxStatus());
            ivAcceptPrivacyCheck.setSelected(YDRBStatus.getInstance().isCACheckBoxStatus());
            // LinkMovementMethod lets the ClickableSpans built by getURLSpan receive taps. The
            // transparent highlight color hides the tap highlight on the links.
            tvAcceptPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
            tvAcceptPrivacy.setHighlightColor(getResources().getColor(android.R.color.transparent));
            tvAcceptPrivacy.setText(getURLSpan());
            tvOnePassEntry.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    onClickOnePassEntry();
                }
            });
        }

        vgInputVerifyLayout = ((ViewGroup) getViews("vg_ty_sdk_login_input_verify_layout"));
        vVerifyInput = ((VerifyCodeInputView) getViews("v_ty_sdk_verify_input"));
        tvSendVerifyCodeToMobileHint = (TextView) getViews("tv_ty_sdk_verify_send_to");
        btnReSendVerifyCode = ((Button) getViews("btn_ty_sdk_verify_resend"));
        tvReSendVerifyCodeCountDownHint = (TextView) getViews("tv_ty_sdk_verify_count_down");
        btnReSendVerifyCode.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onClickReSendVerifyCode();
            }
        });
        // Verification starts as soon as the code input reports a complete code; there is no
        // separate submit button.
        vVerifyInput.setOnInputCompleteListener(new VerifyCodeInputView.OnInputCompleteListener() {
            @Override
            public void onComplete(String verifyCode) {
                loginByVerifyCode(verifyCode);
            }
        });
    }

    /**
     * The parameters shadow the fields of the same name; the listeners also reach
     * llInputPhoneContainer and ivClearInputPhone through the fields.
     */
    private void setPhoneEditTextListener(final EditText etPhone, final TextView btnNextStep) {
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDKLog.d(TAG, "onFocusChange, v:" + v + ", hasFocus:" + hasFocus);
                // Marks the container as selected while the field has focus, so clearing focus in
                // dispatchTouchEvent also unselects it.
                llInputPhoneContainer.setSelected(hasFocus);
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                SDKLog.i(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SDKLog.i(TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                SDKLog.i(TAG, "afterTextChanged");
                // Next is enabled only at exactly 11 characters that pass Utils.phoneRegx. Any
                // other length disables it. An 11-character value that fails the check toasts and
                // leaves the button state unchanged.
                if (s.length() == 11) {
                    if (Utils.phoneRegx(s.toString())) {
                        btnNextStep.setEnabled(true);
                    } else {
                        Toast.makeText(CodeAuthLoginActivity.this, "输入的电话号码无效,格式不正确。", Toast.LENGTH_SHORT).show();
                    }
                    // Reported for every 11-character value, with the regex result attached,
                    // whether valid or not.
                    mGAReport.reportInputNumberEnd(s.toString(), Utils.phoneRegx(s.toString()));
                } else {
                    btnNextStep.setEnabled(false);
                }

                // The clear icon shows for any non-empty text and hides when the field is empty.
                if (s.length() == 0) {
                    ivClearInputPhone.setVisibility(View.GONE);
                } else {
                    ivClearInputPhone.setVisibility(View.VISIBLE);
                }
            }
        });

        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action acts as a Next tap when the button is enabled, and consumes
                // the event. Otherwise it only hides the keyboard and returns false, so the
                // default action handling still runs.
                if (btnNextStep.isEnabled()) {
                    btnNextStep.performClick();
                    return true;
                } else {
                    hideSoftKeyBoard(etPhone);
                    return false;
                }
            }
        });
    }

    private void onClickAcceptPrivacyCheckBox() {
        // Toggles the icon and mirrors the new state into the CA status. Unchecking also clears
        // the YD status, while checking does not set it.
        ivAcceptPrivacyCheck.setSelected(!ivAcceptPrivacyCheck.isSelected());
        YDRBStatus.getInstance().setCACheckBoxStatus(ivAcceptPrivacyCheck.isSelected());
        if (!ivAcceptPrivacyCheck.isSelected()) {
            YDRBStatus.getInstance().setYDCheckBoxStatus(false);
        }
    }

    private void onClickOnePassEntry() {
        // The loading dialog is only requested after 300 ms, so a quick tryOpenYDUI result may
        // never show it. Each result takes back the request before it dismisses.
        final Handler loadingHandler = new Handler(Looper.getMainLooper());
        final Runnable showLoadingLater = new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        };
        loadingHandler.postDelayed(showLoadingLater, 300);

        final CodeAuthLoginActivity self = CodeAuthLoginActivity.this;
        mController.getLoginListener().tryOpenYDUI(this, mController.getCurrentStage(), new TyLoginController.LoginListener.OpenYDResult() {
            @Override
            public void onSucc(boolean show) {
                loadingHandler.removeCallbacks(showLoadingLater);
                dismissLoading();
                // With show true, the activity finishes at once; with false, the same steps run
                // after 100 ms. Either way, the stage's mFromState, if set, becomes the current
                // state without a redraw. CLOSE_FOR_SWITCH_ONE_KEY then keeps onDestroy from
                // calling onClose or onSucc.
                if (show) {
                    if (mController.getCurrentStage().mFromState != null) {
                        mController.transformToStateWithoutUpdateUI(mController.getCurrentStage().mFromState, false);
                    }
                    mController.setCloseFor(TyLoginController.CLOSE_FOR_SWITCH_ONE_KEY);
                    finish();
                } else {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mController.getCurrentStage().mFromState != null) {
                                mController.transformToStateWithoutUpdateUI(mController.getCurrentStage().mFromState, false);
                            }
                            mController.setCloseFor(TyLoginController.CLOSE_FOR_SWITCH_ONE_KEY);
                            finish();
                        }
                    }, 100);
                }
            }

            @Override
            public void onFail(String msg) {
                loadingHandler.removeCallbacks(showLoadingLater);
                dismissLoading();
                // On failure, the activity stays on its current panel and only toasts the message
                // from the listener.
                Toast.makeText(self, msg, Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void onClickWxLogin() {
        // When privacy is already accepted, the check returns true and the login runs now.
        // Otherwise the confirm dialog runs the same Runnable after the user accepts, so the login
        // runs once on either path.
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                loginByWX();
            }
        })) {
            loginByWX();
        }
    }

    private void onClickQuickGame() {
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                loginByQuickGame();
            }
        })) {
            loginByQuickGame();
        }
    }

    private void onClickAddAccount() {
        // Adding an account uses the same phone-entry state as the other-way login button.
        mController.transformToState(mController.mInputPhoneNumberState);
    }

    private void onClickDelAccountUI() {
        mController.transformToState(mController.mDelLocalUserState);
    }

    private void onClickUserInfoView() {
        mController.transformToState(mController.mShowLocalUserListState);
    }

    private void onClickBackIcon() {
        SDKLog.d("onClickBackIcon, mViewModel:" + mController);
        // The stage handles the back icon first, and then updateUI redraws the panels from
        // whatever stage is current afterward.
        mController.getCurrentStage().onClickBackIcon();
        updateUI();
    }

    private void onClickCloseIcon() {
        SDKLog.d("onClickCloseIcon");
        // Sets CLOSE_FOR_CLOSE again, overriding any reason a previous step stored, so onDestroy
        // calls the listener's onClose.
        mController.setCloseFor(TyLoginController.CLOSE_FOR_CLOSE);
        finish();
    }

    private void onClickLoginSelectedUser() {
        // Uses the record the controller holds as selected, which onSelectRecord sets when a list
        // row is chosen.
        LoginRecordEntity userInfoAsSelected = mController.getSelectedLoginRecord();
        TyLoginController.getIns().loginByLoginRecordEntity(userInfoAsSelected, CodeAuthLoginActivity.this);
    }

    @Override
    public void onClickDelRecord(final LoginRecordEntity entity) {
        // Deletion happens only from the dialog's positive button. The adapter is reloaded from
        // the controller's records, not edited in place.
        TyYDBaseDialog dialog = new TyYDBaseDialog(this, new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                mController.deleteLoginAccount(entity);
                localUserInfoAdapter.resetData(mController.getLoginRecords());
                // When the last record is gone, the list has nothing left. State is cleared and
                // the one-key screen is tried, with the loading dialog shown at once, not delayed.
                // If that fails, the phone-entry panel opens instead.
                if (localUserInfoAdapter.getCount() == 0) {
                    showLoading();
                    mController.clearState();
                    mController.getLoginListener().tryOpenYDUI(CodeAuthLoginActivity.this, mController.getCurrentStage(), new TyLoginController.LoginListener.OpenYDResult() {
                        @Override
                        public void onSucc(boolean show) {
                            // The show flag is ignored here and the activity finishes at once with
                            // the one-key close reason.
                            dismissLoading();
                            mController.setCloseFor(TyLoginController.CLOSE_FOR_SWITCH_ONE_KEY);
                            finish();
                        }

                        @Override
                        public void onFail(String msg) {
                            dismissLoading();
                            mController.transformToState(mController.mInputPhoneNumberState, false);
                        }
                    }, false);
                }
            }
        });
        dialog.setTitle("温馨提示");
        dialog.setContent("是否确认删除该账号的登录记录?");
        dialog.setNegativeText("取消");
        dialog.setPositiveText("确认删除");
        dialog.show();
    }

    @Override
    public void onSelectRecord(LoginRecordEntity record) {
        // The record is stored in the controller before the state change; onClickLoginSelectedUser
        // reads it back from there.
        mController.setSelectedLoginRecord(record);
        mController.transformToState(mController.mSelectedLoginUserState);
    }

    private void onClickLoginOtherWay() {
        mController.transformToState(mController.mInputPhoneNumberState);
    }

    private void onClickDelAccountDone() {
        // Leaving delete mode returns to the list panel, where showLocalUserListUI switches the
        // adapter back to MODE_SHOW_LIST.
        mController.transformToState(mController.mShowLocalUserListState, false);
    }

    private void onClickReSendVerifyCode() {
        // Clears any shown error first, so a stale verification message does not stay under the
        // input while a new code is requested.
        vVerifyInput.clearErrorMsg();
        // Resends to the number stored in the controller by setLastSendVerifyCodeMobile, not to
        // the current text of etPhone.
        TyLoginController.getIns().sendSmsCode(CodeAuthLoginActivity.this, mController.getInputPhoneNumber(), new SDKCallBack.Base1() {
            @Override
            public void callback(int resultCode, String msg) {
                // Only a zero result restarts the 60 s countdown and toasts. Any other code leaves
                // the resend button as it was, with no message.
                if (resultCode == 0) {
                    startReSendVerifyCodeCountDownTimer();
                    Toast.makeText(CodeAuthLoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                }
            }
        }, "sms_code");
    }

    private void onClickSendVerifyCodeByNextStep() {
        boolean valid = true;
        SDKLog.i("--CodeAuthLoginActivity--btnNextStep--onClick--");
        final String phoneNumber = etPhone.getText().toString();

        // valid is the regex result on the raw field text; it is copied into a final local so the
        // Runnable below can read it.
        if (Utils.phoneRegx(phoneNumber)) {
            valid = true;
        } else {
            valid = false;
        }
        final boolean finalValid = valid;
        // Reported before the privacy gate, so a tap that ends in the privacy dialog is still
        // counted, with the current checkbox state.
        mGAReport.reportAuthClickVerifyCodeView(phoneNumber, String.valueOf(valid), String.valueOf(ivAcceptPrivacyCheck.isSelected()));

        // An invalid number still passes the privacy gate first; loginByPhoneSms then clears the
        // field and toasts.
        if (checkPrivacyAndShowAcceptDialog(new Runnable() {
            @Override
            public void run() {
                loginByPhoneSms(finalValid, phoneNumber);
            }
        })) {
            loginByPhoneSms(finalValid, phoneNumber);
        }
    }

    private void initData() {
        List<LoginRecordEntity> loginRecords = mController.getLoginRecords();
        // Loads the saved login records into the adapter once, at creation. Later changes reload
        // it through onClickDelRecord.
        localUserInfoAdapter.resetData(loginRecords);
    }

    private void hideSoftKeyBoard(View et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard no matter how it was opened, unlike the HIDE_NOT_ALWAYS used
        // in HideSoftInput.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    private void loginByVerifyCode(String verifyCode) {
        // Reads the number stored when the code was sent, not the text field. Editing etPhone
        // after sending does not change which number is verified.
        final String phoneNumber = mController.getInputPhoneNumber();
        mGAReport.reportAuthClickOtherLoginView("auth_code_confirm", phoneNumber, verifyCode);

        TyLoginController.getIns().verifySmsCode(CodeAuthLoginActivity.this, phoneNumber, verifyCode, new SDKCallBack.Base1() {
            @Override
            public void callback(int resultCode, String msg) {
                // A zero result sets CLOSE_FOR_SUCC so onDestroy calls the listener's onSucc. Any
                // other code shows msg under the code input and keeps the panel open.
                if (resultCode == 0) {
                    mController.setCloseFor(TyLoginController.CLOSE_FOR_SUCC);
                    finish();
                } else {
                    vVerifyInput.showErrorMsg(msg);
                }
            }
        });
    }

    private void loginByQuickGame() {
        // The type string is passed through to loginByThirdSDK; "tyGuest" and "weixin" match the
        // loginType values handled in jumpTokenLoginType.
        thirdLogin("tyGuest", this);
    }

    private void loginByWX() {
        thirdLogin("weixin", this);
    }

    private void thirdLogin(String type, Activity activity) {
        TyLoginController.getIns().loginByThirdSDK(type, activity, new SDKCallBack.Base1() {
            @Override
            public void callback(int resultCode, String msg) {
                SDKLog.d("thirdLogin, callback: code:" + resultCode + ", msg:" + msg);
                // Zero finishes with CLOSE_FOR_SUCC. Any other code toasts msg unless the code is
                // 1004 or msg is empty, in which case nothing visible happens.
                if (resultCode == 0) {
                    mController.setCloseFor(TyLoginController.CLOSE_FOR_SUCC);
                    finish();
                } else if (resultCode != 1004 && !TextUtils.isEmpty(msg)) {
                    Toast.makeText(CodeAuthLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public SpannableString getURLSpan() {
        // Stored in fields because the span click handlers below read them when tapped; the
        // children's text and link are captured as final locals instead.
        yidun_privacy_link = YDPrivacyHelper.getPrivacyLink();
        yidun_protocol_link = YDPrivacyHelper.getProtocol();
        final String yidun_children_protocol_text = YDPrivacyHelper.getChildrenProtocolText();
        final String yidun_children_protocol_link = YDPrivacyHelper.getChildrenProtocolLink();

        ClickableSpan protocolClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
                intent.putExtra("title", "《用户协议》");
                intent.putExtra("url", yidun_protocol_link);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF1677FF"));
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
                intent.putExtra("title", "《隐私政策》");
                intent.putExtra("url", yidun_privacy_link);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF1677FF"));
            }
        };
        ClickableSpan childrenPrivacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CodeAuthLoginActivity.this, ProtocolDetailActivity.class);
                intent.putExtra("title", yidun_children_protocol_text);
                intent.putExtra("url", yidun_children_protocol_link);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF1677FF"));
            }
        };
        SpannableString spannableChild = null;
        // The third link is added only when both the children's protocol text and link are
        // non-empty; otherwise only the two fixed links appear.
        if (TextUtils.isEmpty(yidun_children_protocol_text) || TextUtils.isEmpty(yidun_children_protocol_link)) {
            spannableChild = new SpannableString("我已阅读并同意《用户协议》、《隐私政策》");
            // "我已阅读并同意《用户协议》、《隐私政策》"
            // 7  -  13 《用户协议》
            // 14 -  20 《隐私政策》
        } else {
            spannableChild = new SpannableString("我已阅读并同意《用户协议》、《隐私政策》、《" + yidun_children_protocol_text + "》");
            // Index 21 is the 《 after the 、 at index 20, so the span runs from that bracket to the
            // end and covers 《text》. For example, a four-character text makes the string 27
            // characters long, and the span runs from 21 to 27.
            spannableChild.setSpan(childrenPrivacyClickableSpan, 21, spannableChild.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Both fixed spans are set in either case, because the first 20 characters are the same in
        // both strings.
        spannableChild.setSpan(protocolClickableSpan, 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableChild.setSpan(privacyClickableSpan, 14, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableChild;
    }

    // stage update
    public void updateUI() {
        // Hides both title icons and every panel, then lets the current stage show only what it
        // needs through the public show methods below. Without this reset, panels of the previous
        // stage would stay visible.
        SDKLog.d(TAG + ", updateUI");
        hideCommonUI();
        hideInputPhoneUI();
        hideInputVerifyCodeUI();
        hideUserListUI();
        mController.getCurrentStage().updateUI(this);
    }

    private void hideCommonUI() {
        ivClose.setVisibility(View.GONE);
        ivBack.setVisibility(View.GONE);
    }

    private void hideUserListUI() {
        vgUserListRoot.setVisibility(View.GONE);
        vgShowUserListContainer.setVisibility(View.GONE);
        vgSelectedUserInfoViewContainer.setVisibility(View.GONE);
        vLoginBtn.setVisibility(View.GONE);
        vOtherLoginBtn.setVisibility(View.GONE);
        llDelDone.setVisibility(View.GONE);
        llAddAccount.setVisibility(View.GONE);
        llDelAccount.setVisibility(View.GONE);
    }

    public void showSelectedUserUI(LoginRecordEntity loginRecordEntity) {
        // Binds the given record to the header view and shows the login and other-way buttons with
        // the close icon, but not the list itself.
        vgUserListRoot.setVisibility(View.VISIBLE);
        selectedUserInfoView.setData(loginRecordEntity);
        vgSelectedUserInfoViewContainer.setVisibility(View.VISIBLE);
        vLoginBtn.setVisibility(View.VISIBLE);
        vOtherLoginBtn.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
    }

    public void showLocalUserListUI() {
        SDKLog.d("showLocalUserListUI, scrollY:" + lvLocalUserInfo.getScrollY());

        // Shows the list with its add and delete rows and puts the adapter in MODE_SHOW_LIST. The
        // same list container is reused by the delete panel.
        vgUserListRoot.setVisibility(View.VISIBLE);
        vgShowUserListContainer.setVisibility(View.VISIBLE);
        llAddAccount.setVisibility(View.VISIBLE);
        llDelAccount.setVisibility(View.VISIBLE);
        localUserInfoAdapter.setMode(LoginUserInfoView.MODE_SHOW_LIST);
        ivClose.setVisibility(View.VISIBLE);

        // Scrolls the list back to the first row each time the list panel is shown.
        lvLocalUserInfo.setSelection(0);
    }

    public void showDelLocalUserUI() {
        // The delete panel shows only the list and the done row. The close icon stays hidden,
        // because updateUI hid it and this method does not show it.
        vgUserListRoot.setVisibility(View.VISIBLE);
        vgShowUserListContainer.setVisibility(View.VISIBLE);
        llDelDone.setVisibility(View.VISIBLE);
        localUserInfoAdapter.setMode(LoginUserInfoView.MODE_SHOW_DELETE);
    }

    public void showInputPhoneUI(boolean showNumberPassEntry) {
        vgInputPhoneLayout.setVisibility(View.VISIBLE);
        // The one-key entry and its separator are shown or hidden together.
        if (showNumberPassEntry) {
            tvOnePassEntry.setVisibility(View.VISIBLE);
            vOnePassEntrySep.setVisibility(View.VISIBLE);
        } else {
            tvOnePassEntry.setVisibility(View.GONE);
            vOnePassEntrySep.setVisibility(View.GONE);
        }
    }

    public void showInputVerifyCodeUI() {
        vgInputVerifyLayout.setVisibility(View.VISIBLE);
        // Clears any earlier error each time the code panel appears.
        vVerifyInput.clearErrorMsg();
    }

    public void showBackIcon() {
        ivBack.setVisibility(View.VISIBLE);
    }

    public void showCloseIcon() {
        ivClose.setVisibility(View.VISIBLE);
    }

    private void hideInputPhoneUI() {
        vgInputPhoneLayout.setVisibility(View.GONE);
    }

    private void hideInputVerifyCodeUI() {
        vgInputVerifyLayout.setVisibility(View.GONE);
    }
    // stage update end

    private void transformToInputVerifyCodeUI() {
        // The state change comes first, then updateUI redraws from it. The hint is refreshed at
        // once, so the countdown appears without waiting for the first timer tick.
        mController.transformToState(mController.mInputVerifyCodeState);
        updateUI();
        refreshReSendHintUIFromState();
    }

    private void loginByPhoneSms(boolean valid, String phoneNumber) {
        // An invalid number clears the field, which also disables Next and hides the clear icon
        // through the text watcher, and no SMS is requested.
        if (!valid) {
            etPhone.setText("");
            Toast.makeText(CodeAuthLoginActivity.this, "输入的电话号码无效,格式不正确。", Toast.LENGTH_SHORT).show();
            return;
        }

        TyLoginController.getIns().sendSmsCode(CodeAuthLoginActivity.this, phoneNumber, new SDKCallBack.Base1() {
            @Override
            public void callback(int resultCode, String msg) { //返回的 msg 为  phoneNumber
                if (resultCode == 0) {
                    // The value returned in msg is stored before the timer starts and the panel
                    // switches. The code panel hint, resend and verification all use that stored
                    // number.
                    setLastSendVerifyCodeMobile(msg);
                    startReSendVerifyCodeCountDownTimer();
                    transformToInputVerifyCodeUI();
                }
            }
        }, "phone_number");
    }

    private boolean checkPrivacyAndShowAcceptDialog(final Runnable callback) {
        // Returns true when already accepted, so the caller acts at once. Returns false after
        // showing the dialog, so the caller must not act; the callback runs later if the user
        // accepts.
        boolean accept = YDRBStatus.getInstance().isCACheckBoxStatus();
        if (accept) {
            return true;
        }

        TySdkPrivacyConfirmDialog dialog = new TySdkPrivacyConfirmDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting in the dialog ticks the checkbox and the CA status, as if the user had
                // tapped the box, and then runs the pending action if one was given.
                ivAcceptPrivacyCheck.setSelected(true);
                YDRBStatus.getInstance().setCACheckBoxStatus(true);
                if (callback != null) {
                    callback.run();
                }
            }
        });
        // Shows the same spanned agreement text, links included, inside the confirm dialog.
        dialog.setContent(tvAcceptPrivacy.getText());
        dialog.show();

        return false;
    }

    private void startReSendVerifyCodeCountDownTimer() {
        // Cancel before start, so a resend restarts the countdown from the full 60 seconds rather
        // than running two timers.
        mSendVerifyCodeCountDownTimer.cancel();
        mSendVerifyCodeCountDownTimer.start();
    }

    private void setLastSendVerifyCodeMobile(String mobile) {
        mController.setInputPhoneNumber(mobile);
        // The controller keeps the full number for later requests, while the hint shows only the
        // masked form from Utils.getMaskedPhoneNumber.
        tvSendVerifyCodeToMobileHint.setText("发送至" + Utils.getMaskedPhoneNumber(mobile));
    }

    private void refreshReSendHintUIFromState() {
        // Zero or below shows the resend button and hides the hint; any positive count hides the
        // button and shows the hint with the seconds.
        if (mSendVerifyCodeCountDownSecond <= 0) {
            tvReSendVerifyCodeCountDownHint.setVisibility(View.GONE);
            btnReSendVerifyCode.setVisibility(View.VISIBLE);
        } else {
            tvReSendVerifyCodeCountDownHint.setVisibility(View.VISIBLE);
            // For example, at 42 seconds the text is "42s后可重新发送", and the color span covers
            // indices 0 to 3, the "42s" part.
            String countDownHint = mSendVerifyCodeCountDownSecond + "s";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(countDownHint)
                    .append("后可重新发送");
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#FF1677FF")),
                    0,
                    countDownHint.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            tvReSendVerifyCodeCountDownHint.setText(spannableStringBuilder);
            btnReSendVerifyCode.setVisibility(View.GONE);
        }
    }

    public void jumpTokenLoginType(final LoginRecordEntity entity) {
        // Only the four listed loginType values do anything; any other value leaves the activity
        // as it is.
        switch (entity.loginType) {
            case "phoneAndcode":
                mController.transformToState(mController.mInputPhoneNumberState);
                // setText runs the text watcher, so a valid 11-digit mobile enables Next and shows
                // the clear icon, but nothing is sent until the user taps Next.
                etPhone.setText(entity.mobile);
                break;
            case "tyGuest":
                mController.transformToState(mController.mInputPhoneNumberState);
                // The guest and WeChat paths switch to phone entry first, so if the privacy dialog
                // appears, the user is left on that panel.
                onClickQuickGame();
                break;
            case "weixin":
                mController.transformToState(mController.mInputPhoneNumberState);
                onClickWxLogin();
                break;
            case "yidunlogin":
                // The loading dialog is shown at once here, not after the 300 ms delay used in
                // onClickOnePassEntry.
                showLoading();
                mController.getLoginListener().tryOpenYDUI(this, mController.getCurrentStage(), new TyLoginController.LoginListener.OpenYDResult() {
                    @Override
                    public void onSucc(boolean show) {
                        dismissLoading();
                        mController.setCloseFor(TyLoginController.CLOSE_FOR_SWITCH_ONE_KEY);
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        dismissLoading();
                        // On failure, the phone panel opens with true as the second argument, and
                        // the record's mobile is put into the field.
                        mController.transformToState(mController.mInputPhoneNumberState, true);
                        etPhone.setText(entity.mobile);

                    }
                }, false);
                break;
        }
    }

    private View getViews(String idName) {
        // Ids are looked up by name at runtime in this package, through getIdentifier, instead of
        // through compiled R references.
        return findViewById(getIdResource(idName));
    }

    private int getIdResource(String id) {
        return getResources().getIdentifier(id, "id", getPackageName());
    }

    private int getLayoutResource(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    /**
     * 在dispatchTouchEvent()事件中处理点击空白区域应该隐藏键盘逻辑
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        SDKLog.d(TAG, "dispatchTouchEvent");
        // Only the press starts this check; move and release events pass straight through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // Acts only when an EditText has focus and the press lands outside both it and the
            // clear icon. Clearing focus then fires the focus listener, which unselects the input
            // container.
            if (isHideInput(view, event)) {
                HideSoftInput(view.getWindowToken());
                view.clearFocus();
            }
        }
        // The event is always passed on, so the tapped view still receives its click after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An Activity receives onTouchEvent only for touches that no view consumed. A release
        // outside both the list and the clear icon asks the controller to close the list.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (shouldCloseListView(lvLocalUserInfo, event)) {
                mController.closeListView();
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean shouldCloseListView(ListView listView, MotionEvent ev) {
        boolean shouldClose = false;
        int[] location = {0, 0};
        listView.getLocationInWindow(location);
        int left = location[0],
                top = location[1],
                bottom = top + listView.getHeight(),
                right = left + listView.getWidth();
        // Strict comparisons count a touch exactly on an edge as outside the list.
        shouldClose = !(ev.getX() > left && ev.getX() < right
                && ev.getY() > top && ev.getY() < bottom);

        // The same location array is reused for the clear icon. A touch inside the icon keeps the
        // list open even when it is outside the list.
        ivClearInputPhone.getLocationInWindow(location);
        left = location[0];
        top = location[1];
        bottom = top + ivClearInputPhone.getHeight();
        right = left + ivClearInputPhone.getWidth();
        return shouldClose
                && !(ev.getX() > left && ev.getX() < right
                && ev.getY() > top && ev.getY() < bottom);
    }

    private boolean isHideInput(View v, MotionEvent ev) {
        // instanceof already rejects null, so a missing focus view returns false and the keyboard
        // is left alone.
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Window coordinates from getLocationInWindow are compared with the event's x and y to
            // test whether the press is inside the focused field.
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {

                ivClearInputPhone.getLocationInWindow(location);
                left = location[0];
                top = location[1];
                bottom = top + ivClearInputPhone.getHeight();
                right = left + ivClearInputPhone.getWidth();
                // A press on the clear icon also keeps the keyboard, so clearing the text does not
                // drop focus.
                return !(ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bottom);
            }
        }
        return false;
    }

    //隐藏软键盘
    private void HideSoftInput(IBinder token) {
        // A null token means no window to hide from, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showLoading() {
        // Skips when the activity is finishing or destroyed, so a late caller such as the 300 ms
        // runnable in onClickOnePassEntry does not open a dialog on a closing window.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        // The first call builds the dialog through DialogFactory.loading and keeps it in mLoading.
        // Later calls reuse it and call show only when it is not already showing.
        if (mLoading == null) {
            mLoading = DialogFactory.loading(this);
        } else if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    public void dismissLoading() {
        // Does nothing if no dialog was ever built; the instance is kept for the next showLoading.
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}
