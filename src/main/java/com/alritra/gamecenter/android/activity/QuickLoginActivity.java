/*
 * Dialog-style activity for logging in with a phone number and SMS code, or as a guest. The
 * buttons call SDKAPI to request a code or to log in. Both login paths share the static mLogin
 * callback, which on success stores the returned token in the quick_login preferences and finishes
 * the current instance through the static sIns reference. The static mFinishByManual flag decides
 * in onDestroy whether closing counts as a failed login reported to LoginManager. It is reset to
 * true on each create and cleared only by a successful login.
 */
package com.alritra.gamecenter.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alritra.gamecenter.android.thirdSDK.QuickLoginSDK;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.util.ResourceUtil;

import org.json.JSONObject;

public class QuickLoginActivity extends Activity {

    private EditText etPhone, etCode;
    private Button btnGetCode, btnLogin, btnGuestLogin;
    /**
     * Points at the live instance so static callbacks can toast and finish. It is set at the end
     * of onCreate and cleared in onDestroy.
     */
    private static Activity sIns;

    private static boolean mFinishByManual = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "ty_quick_login_layout"));


        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            setFinishOnTouchOutside(false); // 点击外部不关闭
        }

        // Reset here so that closing a fresh dialog without logging in is reported as a failure.
        mFinishByManual = true;


        etPhone = findViewById(ResourceUtil.getId(this, "et_phone"));
        etCode = findViewById(ResourceUtil.getId(this, "et_code"));
        btnGetCode = findViewById(ResourceUtil.getId(this, "btn_get_code"));
        btnLogin = findViewById(ResourceUtil.getId(this, "btn_login"));
        btnGuestLogin = findViewById(ResourceUtil.getId(this, "btn_guest_login"));

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithCode();
            }
        });

        btnGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAsGuest();
            }
        });

        sIns = this;
    }

    private void sendVerificationCode() {
        String phone = etPhone.getText().toString().trim();
        // Accepts only a trimmed entry exactly 11 characters long; its characters are not checked
        // further.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请输入有效的手机号");
            return;
        }

        SDKAPI.getIns().requestLoginVerifyCode(phone, new SDKCallBack<JSONObject>() {
            @Override
            public void call(int code, JSONObject data, String msg) {
                if (code == 0) {
                    // On success the button is disabled, then re-enabled 10 seconds later on the
                    // main looper, which limits resends.
                    btnGetCode.setEnabled(false);
                    showToast("验证码已发送");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 恢复按钮可用
                            btnGetCode.setEnabled(true);
                        }
                    }, 10000); // 10秒后恢复
                } else {
                    showToast("验证码发送失败, msg:" + msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sIns = null;
        // Any destroy not preceded by a successful login, such as the user backing out, reports
        // failure code 8 for QuickLoginSDK.sCurrentLogin.
        if (mFinishByManual) {
            LoginManager.getInstance().loginFailed(8, "登录失败", QuickLoginSDK.sCurrentLogin);
        }
    }

    private final static SDKCallBack.Login mLogin = new SDKCallBack.Login() {
        @Override
        public void callback(int code, String msg) {
            if (code == 0) {
                showToast("登录成功");
                // Cleared before finish so that onDestroy does not also report a failure.
                mFinishByManual = false;
                parseLoginResult(msg);
                if (null != sIns) {
                    sIns.finish();
                }
            } else {
                showToast("登录失败:" + msg);
            }
        }
    };

    public static void parseLoginResult(String msg){
        LoginResult result = new LoginResult().parse(msg);
        LoginInfo data = result.loginInfo;
        // The token is saved only when the parsed code is 0 and login info is present; otherwise
        // nothing is written.
        if(result.getCode() == 0 && data != null){
            String token = data.token;
            Context context = SDKWrapper.getInstance().getContext();
            SharedPreferences preferences = context.getSharedPreferences("quick_login", Context.MODE_PRIVATE);
            preferences.edit().putString("token", token).apply();
        }
    }

    private void loginWithCode() {
        String code = etCode.getText().toString().trim();

        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }

        // The phone number is read from the field at this moment, not taken from the earlier code
        // request.
        SDKAPI.getIns().loginByVerifyCode(etPhone.getText().toString().trim(), code, mLogin);
    }


    private void loginAsGuest() {
        SDKAPI.getIns().loginByType("tyGuest", mLogin);
    }

    /**
     * Messages are dropped when no instance is alive, for example when a callback arrives after
     * destroy.
     */
    private static void showToast(String message) {
        if (null != sIns) {
            Toast.makeText(sIns, message, Toast.LENGTH_SHORT).show();
        }
    }
}
