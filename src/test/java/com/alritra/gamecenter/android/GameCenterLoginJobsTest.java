/*
 * Runs whole login journeys under Robolectric. Each test starts a login the way the game would,
 * takes the page the SDK opened, and works its views by resource name. It waits on the main looper
 * for the controller's stage to change, then checks the code and message handed back to the game
 * and the saved login records. Page opening, waiting and answer reading come from
 * GameCenterTestSupport, and the TyLoginController singleton is state shared by all tests.
 */
package com.alritra.gamecenter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamecenter.android.activity.CodeAuthLoginActivity;
import com.alritra.gamecenter.android.activity.QuickLoginActivity;
import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.netease.nis.quicklogin.ui.YDQuickLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * The game-center logins as the game starts them: TyPlatform.login (the "yidunlogin" way) and
 * loginByType, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterLoginJobsTest extends GameCenterTestSupport {
    /**
     * The controller is a singleton, so its stage fields are compared by identity with assertSame.
     */
    private final TyLoginController controller = TyLoginController.getIns();

    /** Job 31: no saved user, no SIM number: the SMS page logs in; the next login lists the user. */
    @Test
    public void smsCodeLoginThenSavedUser() throws Exception {
        Answer game = new Answer();
        TyPlatform.getInstance().login(game);
        ActivityController<CodeAuthLoginActivity> smsPage = opened(CodeAuthLoginActivity.class);
        final CodeAuthLoginActivity page = smsPage.get();
        // With no saved records, login starts at phone-number entry.
        assertSame(controller.mInputPhoneNumberState, controller.getCurrentStage());

        this.<EditText>view(page, "et_ty_sdk_login_phone_input").setText("13812345678");
        // The privacy box is ticked before next step; left unticked, the page asks for consent
        // first.
        view(page, "tv_ty_sdk_login_input_phone_check_box").performClick();
        view(page, "btn_ty_sdk_login_next_step").performClick();
        // Sending the code is asynchronous, so the test idles until the stage moves to code entry
        // rather than asserting at once.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.getCurrentStage() == controller.mInputVerifyCodeState;
            }
        });
        // The send-to label shows the number masked, keeping the first three and last four digits.
        assertEquals("发送至138****5678", this.<TextView>view(page, "tv_ty_sdk_verify_send_to").getText().toString());
        this.<EditText>view(page, "et_ty_sdk_verify_code_input").setText(server.accounts.smsCodeFor("13812345678"));
        // Typing the code alone completes the login; no button is clicked before the answer is
        // awaited.
        answered(game);
        assertEquals(0, game.code());
        assertTrue(page.isFinishing());
        smsPage.destroy();

        // After logout the next login lands on the saved-user page instead of the phone page, with
        // the masked number as the nick name.
        TyPlatform.getInstance().logout(new Answer());
        Answer again = new Answer();
        TyPlatform.getInstance().login(again);
        CodeAuthLoginActivity listPage = opened(CodeAuthLoginActivity.class).get();
        assertSame(controller.mSelectedLoginUserState, controller.getCurrentStage());
        assertEquals("138****5678", this.<TextView>view(listPage, "tv_ty_sdk_user_info_nick_name").getText().toString());
        view(listPage, "tv_ty_sdk_user_list_login_button").performClick();
        answered(again);
        assertEquals(uid(game.msg()), uid(again.msg()));
        // Logging in twice as the same user keeps one record and raises its loginTimes from 1 to
        // 2.
        assertEquals(1, controller.getLoginRecords().size());
        assertEquals(2, controller.getLoginRecords().get(0).loginTimes);
    }

    /** Job 32: with a SIM number the one-pass page logs in once the agreements are accepted. */
    @Test
    public void onePassLogin() throws Exception {
        // A SIM number makes login open the one-pass page instead of the SMS page.
        setSimNumber("13912345678");
        Answer game = new Answer();
        TyPlatform.getInstance().login(game);
        YDQuickLoginActivity authPage = opened(YDQuickLoginActivity.class).get();
        assertTrue(this.<TextView>view(authPage, "yd_tv_privacy").getText().toString().contains("《隐私政策》"));

        // Unticked, the login button asks to accept first; accepting logs in.
        view(authPage, "yd_btn_oauth").performClick();
        confirmDialog(authPage);
        answered(game);
        assertEquals(0, game.code());
        assertTrue(authPage.isFinishing());
        LoginRecordEntity saved = controller.getLoginRecords().get(0);
        // The record keeps the login type and the masked SIM number, and its uid matches the one
        // in the game's answer.
        assertEquals("yidunlogin", saved.loginType);
        assertEquals("139****5678", saved.mobile);
        assertEquals(uid(game.msg()), saved.uid);
    }

    /** Job 33: the quick-login page logs in by SMS code; the next login uses its cached token. */
    @Test
    public void quickLoginPageThenCachedToken() throws Exception {
        Answer game = new Answer();
        TyPlatform.getInstance().loginByType("quickLogin", game);
        QuickLoginActivity page = opened(QuickLoginActivity.class).get();
        this.<EditText>view(page, "et_phone").setText("13700000033");
        view(page, "btn_get_code").performClick();
        // Waits until a code has been issued for the number, so it can be typed in.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.accounts.smsCodeFor("13700000033") != null;
            }
        });
        this.<EditText>view(page, "et_code").setText(server.accounts.smsCodeFor("13700000033"));
        view(page, "btn_login").performClick();
        answered(game);
        assertEquals(0, game.code());
        assertTrue(page.isFinishing());

        Answer again = new Answer();
        TyPlatform.getInstance().loginByType("quickLogin", again);
        // The second quickLogin answers from the cached token without starting any page, which the
        // null next-started-activity check confirms.
        answered(again);
        assertEquals(uid(game.msg()), uid(again.msg()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Job 39: the game hides the guest and WeChat ways; closing the page cancels the login. */
    @Test
    public void loginWayConfig() throws Exception {
        // Flags arrive as a JSON command through thirdExtend, separated by commas with no spaces.
        SDKAPI.getIns().thirdExtend("{\"action\":\"yd_config_login_way\",\"flag\":\"hide_guest,hide_wx\"}", new Answer());
        Answer game = new Answer();
        TyPlatform.getInstance().login(game);
        ActivityController<CodeAuthLoginActivity> smsPage = opened(CodeAuthLoginActivity.class);
        assertEquals(View.GONE, view(smsPage.get(), "ll_ty_sdk_login_quick_game").getVisibility());
        assertEquals(View.GONE, view(smsPage.get(), "ll_ty_sdk_login_wx").getVisibility());
        view(smsPage.get(), "iv_ty_sdk_login_close").performClick();
        smsPage.destroy();
        // Closing the page answers the game with code 5.
        assertEquals(5, game.code());

        // An empty flag string clears both hide flags, so both ways show again.
        SDKAPI.getIns().thirdExtend("{\"action\":\"yd_config_login_way\",\"flag\":\"\"}", new Answer());
        TyPlatform.getInstance().login(new Answer());
        CodeAuthLoginActivity page = opened(CodeAuthLoginActivity.class).get();
        assertEquals(View.VISIBLE, view(page, "ll_ty_sdk_login_quick_game").getVisibility());
        assertEquals(View.VISIBLE, view(page, "ll_ty_sdk_login_wx").getVisibility());
    }
}
