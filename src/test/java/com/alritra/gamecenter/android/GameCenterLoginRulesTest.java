/*
 * Pins down the login SDK's rules one at a time under Robolectric, watching the shared
 * TyLoginController stage machine. Tests seed saved users straight into the "ty_sdk_login_records"
 * preferences, then drive pages with clicks, back keys and confirm dialogs. They assert the
 * current stage, view visibility, toasts and saved records. Utils and YDRBStatus are called
 * directly, and a login's outcome is read from its Answer code, 0 for success and 5 for a
 * cancelled login.
 */
package com.alritra.gamecenter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alritra.gamecenter.android.activity.CodeAuthLoginActivity;
import com.alritra.gamecenter.android.third.LoginRecordEntity;
import com.alritra.gamecenter.android.third.TyLoginController;
import com.alritra.gamecenter.android.third.Utils;
import com.alritra.gamecenter.android.third.YDRBStatus;
import com.alritra.gamesdk.android.SDKSnsLogin;
import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.netease.nis.quicklogin.ui.YDQuickLoginActivity;
import com.zenbevio.csharp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rules the game-center logins rest on: page states and back, phone checks, saved users,
 * one-pass failures and the login-way flags.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterLoginRulesTest extends GameCenterTestSupport {
    private final TyLoginController controller = TyLoginController.getIns();

    /**
     * Writes the JSON array the controller reads saved users from. commit writes synchronously, so
     * the data is in place before the next login reads it.
     */
    private void saveUsers(String recordsJson) {
        activity.getSharedPreferences("ty_sdk_login_records", Context.MODE_PRIVATE).edit()
                .putString("records", recordsJson).commit();
    }

    /** Saved users: selected, list, delete, other ways, back key and icon; deleting the last one. */
    @Test
    public void savedUserPageStates() throws Exception {
        // Two users: a phone user with 3 logins and a guest with the later lastLoginTime. The
        // guest is therefore listed first and preselected.
        saveUsers("[{\"uid\":\"1\",\"loginType\":\"phoneAndcode\",\"mobile\":\"138****0001\",\"lastLoginTime\":1000,\"loginTimes\":3},"
                + "{\"uid\":\"2\",\"loginType\":\"tyGuest\",\"lastLoginTime\":2000,\"loginTimes\":1}]");
        TyPlatform.getInstance().login(new Answer());
        CodeAuthLoginActivity page = opened(CodeAuthLoginActivity.class).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertSame(controller.mSelectedLoginUserState, controller.getCurrentStage());
        // A guest record without a mobile is named from a fixed prefix followed by its uid, 2
        // here.
        assertEquals("游客2", this.<TextView>view(page, "tv_ty_sdk_user_info_nick_name").getText().toString());

        view(page, "infoView_ty_sdk_user_list_selected").performClick();
        assertSame(controller.mShowLocalUserListState, controller.getCurrentStage());
        assertEquals(View.VISIBLE, view(page, "ll_ty_sdk_user_list_container").getVisibility());
        // The back key steps one stage back, from list to selected user, rather than closing the
        // page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertSame(controller.mSelectedLoginUserState, controller.getCurrentStage());

        view(page, "infoView_ty_sdk_user_list_selected").performClick();
        view(page, "ll_ty_sdk_user_list_del_account").performClick();
        assertSame(controller.mDelLocalUserState, controller.getCurrentStage());
        assertEquals(View.VISIBLE, view(page, "ll_ty_sdk_user_list_del_done").getVisibility());
        // Back from delete mode returns to the plain list, not to the selected user.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertSame(controller.mShowLocalUserListState, controller.getCurrentStage());

        List<LoginRecordEntity> records = controller.getLoginRecords();
        // The list is newest first, so index 1 is the phone user; selecting it shows its masked
        // number.
        page.onSelectRecord(records.get(1));
        assertEquals("138****0001", this.<TextView>view(page, "tv_ty_sdk_user_info_nick_name").getText().toString());
        view(page, "tv_ty_sdk_user_list_other_login_button").performClick();
        assertSame(controller.mInputPhoneNumberState, controller.getCurrentStage());
        // The back icon on the phone page returns to the saved user instead of cancelling.
        view(page, "iv_ty_sdk_login_back").performClick();
        assertSame(controller.mSelectedLoginUserState, controller.getCurrentStage());

        // Deleting the selected user selects the first one left; deleting the last leaves the phone page.
        page.onClickDelRecord(records.get(1));
        confirmDialog(page);
        assertSame(records.get(0), controller.getSelectedLoginRecord());
        page.onClickDelRecord(records.get(0));
        confirmDialog(page);
        // Removing the last user moves to phone entry asynchronously, hence the wait.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.getCurrentStage() == controller.mInputPhoneNumberState;
            }
        });
        assertTrue(controller.getLoginRecords().isEmpty());
    }

    /** The user used most is tagged, a tie going to the later login; the list is newest first. */
    @Test
    public void frequentUserTag() {
        // uid 2 and uid 3 tie at 5 logins, and 2 has the later lastLoginTime, 30 against 20. So
        // uid 2 sorts first and alone gets the tag, while uid 1 with 3 logins comes last.
        saveUsers("[{\"uid\":\"1\",\"lastLoginTime\":10,\"loginTimes\":3},{\"uid\":\"2\",\"lastLoginTime\":30,\"loginTimes\":5},"
                + "{\"uid\":\"3\",\"lastLoginTime\":20,\"loginTimes\":5}]");
        List<LoginRecordEntity> records = controller.getLoginRecords();
        assertEquals("2", records.get(0).uid);
        assertEquals("3", records.get(1).uid);
        assertTrue(records.get(0).frequentTag);
        assertFalse(records.get(1).frequentTag || records.get(2).frequentTag);
    }

    /** Phone numbers: only valid 11-digit mainland numbers go on; the privacy box is asked first. */
    @Test
    public void phoneInput() throws Exception {
        // 138 passes while 128 fails, and so do a 10-digit number and an already masked one.
        assertTrue(Utils.phoneRegx("13812345678"));
        assertFalse(Utils.phoneRegx("12812345678") || Utils.phoneRegx("1381234567") || Utils.phoneRegx("138****5678"));
        assertEquals("138****5678", Utils.getMaskedPhoneNumber("13812345678"));
        // A 7-digit input comes back unchanged rather than masked.
        assertEquals("1381234", Utils.getMaskedPhoneNumber("1381234"));

        Answer game = new Answer();
        TyPlatform.getInstance().login(game);
        CodeAuthLoginActivity page = opened(CodeAuthLoginActivity.class).get();
        EditText phone = view(page, "et_ty_sdk_login_phone_input");
        View next = view(page, "btn_ty_sdk_login_next_step");
        // An invalid number disables next step and shows the format toast as soon as it is typed,
        // with no click.
        phone.setText("12812345678");
        assertFalse(next.isEnabled());
        assertEquals("输入的电话号码无效,格式不正确。", ShadowToast.getTextOfLatestToast());
        phone.setText("13812340000");
        assertTrue(next.isEnabled());
        TextView agreement = view(page, "tv_ty_sdk_login_accept_privacy");
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        assertEquals(page.getString(R.string.ty_sdk_protocol_link), shadowOf(page).getNextStartedActivity().getStringExtra("url"));

        // With the box unticked, next step raises a consent dialog; confirming it ticks the box
        // and goes on to send the code.
        next.performClick();
        confirmDialog(page);
        assertTrue(view(page, "tv_ty_sdk_login_input_phone_check_box").isSelected());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.getCurrentStage() == controller.mInputVerifyCodeState;
            }
        });
        assertEquals(View.VISIBLE, view(page, "tv_ty_sdk_verify_count_down").getVisibility());
        // In code entry the back key leaves the stage unchanged, while the back icon returns to
        // phone entry.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(controller.mInputVerifyCodeState, controller.getCurrentStage());
        view(page, "iv_ty_sdk_login_back").performClick();
        assertSame(controller.mInputPhoneNumberState, controller.getCurrentStage());
    }

    /** One-pass: other ways, a failed and a good way back to one-pass, and close, which cancels the game's login. */
    @Test
    public void onePassOtherWayAndClose() throws Exception {
        setSimNumber("13912340000");
        Answer game = new Answer();
        TyPlatform.getInstance().login(game);
        YDQuickLoginActivity authPage = opened(YDQuickLoginActivity.class).get();
        // Other ways finishes the one-pass page and opens the SMS page at phone entry.
        clickText(authPage, "其他方式登录");
        CodeAuthLoginActivity page = opened(CodeAuthLoginActivity.class).get();
        assertTrue(authPage.isFinishing());
        assertSame(controller.mInputPhoneNumberState, controller.getCurrentStage());
        // A one-pass open that fails at once leaves no loading dialog behind.
        setSimNumber(null);
        YDRBStatus.getInstance().removeOneKey();
        view(page, "tv_ty_sdk_login_input_phone_one_pass_entry").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        setSimNumber("13912340000");
        view(page, "tv_ty_sdk_login_input_phone_one_pass_entry").performClick();
        YDQuickLoginActivity again = opened(YDQuickLoginActivity.class).get();
        assertTrue(page.isFinishing());
        // The close control is taken as the last child of the login button's parent; clicking it
        // cancels with code 5 and finishes the page.
        ViewGroup container = (ViewGroup) view(again, "yd_btn_oauth").getParent();
        container.getChildAt(container.getChildCount() - 1).performClick();
        assertEquals(5, game.code());
        assertTrue(again.isFinishing());
    }

    /** A refused one-pass token keeps its page for 3 failures; the 4th opens the other ways. */
    @Test
    public void onePassFailCount() throws Exception {
        setSimNumber("12345");
        TyPlatform.getInstance().login(new Answer());
        YDQuickLoginActivity authPage = opened(YDQuickLoginActivity.class).get();
        View privacy = view(authPage, "yd_tv_privacy");
        ((ViewGroup) privacy.getParent()).getChildAt(0).performClick();
        // Each pass waits for the i-th toast to know attempt i has failed; the page stays open for
        // attempts 1 to 3 and finishes on the 4th.
        for (int i = 1; i <= 4; i++) {
            final int failures = i;
            view(authPage, "yd_btn_oauth").performClick();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() == failures;
                }
            });
            assertEquals(i == 4, authPage.isFinishing());
        }
        // After the 4th failure the SMS page opens at phone entry.
        opened(CodeAuthLoginActivity.class);
        assertSame(controller.mInputPhoneNumberState, controller.getCurrentStage());
    }

    /** Flags replace each other and must match exactly; WeChat needs its plug-in too. */
    @Test
    public void loginWayFlags() {
        YDRBStatus status = YDRBStatus.getInstance();
        // Each flag must match exactly, so " hide_wx" with its leading space does not hide WeChat.
        // A later command replaces the whole set, which is why sending only hide_wx clears
        // hide_guest.
        SDKAPI.getIns().thirdExtend("{\"action\":\"yd_config_login_way\",\"flag\":\"hide_guest, hide_wx\"}", new Answer());
        assertTrue(status.isHideGuest());
        assertFalse(status.isHideWx());
        SDKAPI.getIns().thirdExtend("{\"action\":\"yd_config_login_way\",\"flag\":\"hide_wx\"}", new Answer());
        assertFalse(status.isHideGuest());
        assertTrue(status.isHideWx());
    }

    /** The SMS page's WeChat (silent, by refresh token) and guest ways are saved with their type. */
    @Test
    public void weChatAndGuestButtons() throws Exception {
        final Answer authorised = new Answer();
        // A direct WeChat sns login yields the result whose refresh token and uid the silent login
        // reuses below.
        SDKSnsLogin.getIns().snsLogin("wx.v2:fan", "", new Bundle(), new SDKCallBack.Sns() {
            @Override
            public int callback(int code, String msg) {
                authorised.callback(code, msg);
                return 17;
            }
        });
        answered(authorised);
        // Stores the refresh token under the client id plus "_refresh_token" in the package-named
        // preferences, where the SMS page's WeChat button finds it.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(SDKWrapper.getInstance().getClientId() + "_refresh_token",
                        new JSONObject(authorised.msg()).getJSONObject("result").getString("refreshToken")).commit();
        Answer game = new Answer();
        TyPlatform.getInstance().login(game);
        ActivityController<CodeAuthLoginActivity> smsPage = opened(CodeAuthLoginActivity.class);
        // The agreement box is ticked first so the WeChat button logs in without a consent dialog.
        view(smsPage.get(), "tv_ty_sdk_login_input_phone_check_box").performClick();
        view(smsPage.get(), "ll_ty_sdk_login_wx").performClick();
        answered(game);
        assertEquals(uid(authorised.msg()), uid(game.msg()));
        assertTrue(smsPage.get().isFinishing());
        smsPage.destroy();
        assertEquals("weixin", controller.getLoginRecords().get(0).loginType);
        // A WeChat record shows its name with a wx_ prefix.
        assertEquals("wx_fan", controller.getLoginRecords().get(0).getShowName());

        TyPlatform.getInstance().logout(new Answer());
        Answer again = new Answer();
        TyPlatform.getInstance().login(again);
        CodeAuthLoginActivity page = opened(CodeAuthLoginActivity.class).get();
        // After logout the saved-user page opens, so other ways is clicked to reach the guest
        // button.
        view(page, "tv_ty_sdk_user_list_other_login_button").performClick();
        view(page, "ll_ty_sdk_login_quick_game").performClick();
        confirmDialog(page);
        answered(again);
        assertEquals(0, again.code());
        assertEquals("tyGuest", controller.getLoginRecords().get(0).loginType);
        // The guest login adds a second record, newest first, beside the WeChat one.
        assertEquals(2, controller.getLoginRecords().size());
    }

    /** Token first: a player still logged in gets no page; a refused token is dropped. */
    @Test
    public void tokenFirst() throws Exception {
        Answer guest = new Answer();
        // A guest login through SDKAPI leaves a token that the next TyPlatform.login accepts, so
        // no page starts and the same uid comes back.
        SDKAPI.getIns().loginByType("tyGuest", guest);
        answered(guest);
        Answer game = new Answer();
        TyPlatform.getInstance().login(game);
        answered(game);
        assertEquals(0, game.code());
        assertEquals(uid(guest.msg()), uid(game.msg()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A token the server does not know makes login open the SMS page and removes the token
        // from "ty_sdk_yd_token".
        activity.getSharedPreferences("ty_sdk_yd_token", Context.MODE_PRIVATE).edit().putString("token", "tk-gone").commit();
        TyPlatform.getInstance().login(new Answer());
        opened(CodeAuthLoginActivity.class);
        assertFalse(activity.getSharedPreferences("ty_sdk_yd_token", Context.MODE_PRIVATE).contains("token"));
    }

    /**
     * Clicks the first view whose text contains the given string; if none matches, found.get(0)
     * throws IndexOutOfBoundsException.
     */
    private static void clickText(Activity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
