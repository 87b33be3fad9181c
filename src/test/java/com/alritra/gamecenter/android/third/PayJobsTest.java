/*
 * Drives pay flows end to end through TyPlatform.pay with PayTestSupport's params and the
 * GameServer. A WeChat pay is carried until CWeiXin holds a transaction, then answered through
 * WXPayEntryActivity by FakeWeChat. An Alipay pay, or one with no type, goes through the pay-type
 * dialog or the QR-code activity; the tests build that activity themselves from the intent the
 * host started. Results arrive on PayAnswer objects, whose recorded codes and messages are
 * checked, while until and await pump the main looper as HTTP replies come in on other threads.
 * Calls must come in order: guestLogin first where the server must know the player, then the pay,
 * and any markPaid before the answer that makes the SDK ask the server.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.gamecenter.android.third.dialog.AlriTraNewPayDialog;
import com.alritra.gamesdk.pay.PayTestSupport;
import com.alritra.main.wxapi.FakeWeChat;
import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.alritra.sdk.sdk_inter_layer_unity.UnityInterface;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenbevio.csharp.R;
import com.zenbevio.csharp.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The pay screens as a pay reaches them from TyPlatform: WeChat's pay answer, the pay-type dialog
 * and the QR-code screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends PayTestSupport {

    /** A WeChat pay up to the request sent to WeChat. */
    private PayAnswer weChatPay() throws Exception {
        PayAnswer answer = new PayAnswer();
        // Clearing the transaction first makes the wait below wait for this pay, not for one left
        // by an earlier pay in the same test; unpaidAndCancelledWeChatPaysAnswerFailures pays
        // twice.
        CWeiXin.getInstance().setPayTransaction(null);
        TyPlatform.getInstance().pay(params("weixin", answer));
        // The pay runs asynchronously; a non-null transaction shows the order came back and the
        // request to WeChat went out.
        until(() -> CWeiXin.getInstance().getPayTransaction() != null);
        return answer;
    }

    /** WeChat answers the pay through the app's pay entry activity, as the WeChat app does. */
    private static void answerAsWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The answer carries the pending pay's transaction in extData.
        resp.extData = CWeiXin.getInstance().getPayTransaction();
        Bundle message = new Bundle();
        // toBundle writes errCode and extData into the bundle in the WeChat SDK's own format, and
        // FakeWeChat delivers that bundle to WXPayEntryActivity.
        resp.toBundle(message);
        FakeWeChat.send(WXPayEntryActivity.class, message);
    }

    private ActivityController<AlriTraAliCodeActivity> codeScreen(PayAnswer answer) throws Exception {
        // An alipay pay makes the host start the code activity for a result. Robolectric does not
        // launch it, so it is built here from that same intent, which keeps extras such as "url".
        TyPlatform.getInstance().pay(params("alipay", answer));
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AlriTraAliCodeActivity.class, intent).setup();
    }

    /** Job 35: a WeChat pay WeChat reports paid is asked of the server; paid, the game gets 0 and the delivery, with the name and price it paid under. */
    @Test
    public void weChatPaidOrderAnswersTheGameAndIsDelivered() throws Exception {
        guestLogin();
        PayAnswer delivered = new PayAnswer();
        TyPlatform.getInstance().setLocalDeliverListener(delivered);
        PayAnswer paid = weChatPay();
        // The order id is read from CWeiXin's pay data so that this exact order can be marked paid
        // on the server.
        String orderId = CWeiXin.getInstance().getPayData().orderInfo.platformOrderId;
        // This must come before answerAsWeChat(0), since the paid answer is what sends the query.
        // Left unpaid, the same answer gives -1, as the next test shows.
        server.pay.markPaid(orderId);
        answerAsWeChat(0);
        await(paid);
        assertEquals(0, paid.code());
        JSONObject order = new JSONObject(paid.msg());
        assertEquals(orderId, order.getString("platformOrderId"));
        assertEquals("Starter Gems", order.getString("prodName"));
        assertEquals("0.99", order.getString("prodPrice"));
        // The delivery listener got exactly the same list of messages: one delivery, carrying the
        // same order JSON the pay answer had.
        assertEquals(paid.msgs, delivered.msgs);
    }

    /** WeChat's "paid" for an order the server holds unpaid answers -1; a cancel -2; neither is delivered. */
    @Test
    public void unpaidAndCancelledWeChatPaysAnswerFailures() throws Exception {
        guestLogin();
        PayAnswer delivered = new PayAnswer();
        TyPlatform.getInstance().setLocalDeliverListener(delivered);
        PayAnswer unpaid = weChatPay();
        // No markPaid here, so the server still holds this order unpaid when WeChat reports it
        // paid.
        answerAsWeChat(0);
        await(unpaid);
        assertEquals(-1, unpaid.code());
        assertEquals("order not paid", unpaid.msg());

        PayAnswer cancelled = weChatPay();
        answerAsWeChat(-2);
        await(cancelled);
        assertEquals(-2, cancelled.code());
        // Neither pay reached the delivery listener.
        assertTrue(delivered.codes.isEmpty());
    }

    /** Job 36 (landscape): product and types shown, the AIHelp icon opens AIHelp, the chosen type is paid. */
    @Test
    @Config(qualifiers = "land")
    public void payTypeDialogShowsTheProductAndPaysTheChosenType() throws Exception {
        guestLogin();
        // With a null pay type, the SDK shows the pay-type dialog instead of paying straight away.
        TyPlatform.getInstance().pay(params(null, new PayAnswer()));
        until(() -> ShadowDialog.getLatestDialog() instanceof AlriTraNewPayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("60钻石", ((TextView) dialog.findViewById(R.id.tv_ty_sdk_pay_new_name)).getText().toString());
        assertEquals("6.00", ((TextView) dialog.findViewById(R.id.tv_ty_sdk_pay_new_price)).getText().toString());

        View helper = dialog.findViewById(R.id.iv_ty_sdk_pay_new_helper);
        assertEquals(View.VISIBLE, helper.getVisibility());
        helper.performClick();
        // The click is only visible through the log under tag AIHelp, which must hold a line
        // starting "show E001".
        assertTrue(ShadowLog.getLogsForTag("AIHelp").stream().anyMatch(item -> item.msg.startsWith("show E001")));

        GridView types = dialog.findViewById(R.id.gv_ty_sdk_pay_new_item_container);
        // The product here has two types. Two is below both limits, three in portrait and four in
        // landscape as AlriTraNewPayDialogTest shows, so both types are listed.
        assertEquals(2, types.getAdapter().getCount());
        // Clicking position 1 (null view, id 1) chooses the second type; adapter views are fetched
        // again to read each one's selected state.
        types.performItemClick(null, 1, 1);
        assertFalse(types.getAdapter().getView(0, null, types).isSelected());
        assertTrue(types.getAdapter().getView(1, null, types).isSelected());
        dialog.findViewById(R.id.btn_ty_sdk_pay_new_submit_pay).performClick();
        // Paying with the second type starts AlriTraAliCodeActivity for a result from the host.
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(AlriTraAliCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Job 36 (portrait): closing the dialog answers the game as cancelled. */
    @Test
    public void closingThePayTypeDialogCancels() throws Exception {
        // No login first: showing and closing the dialog is all that is checked here.
        PayAnswer cancelled = new PayAnswer();
        TyPlatform.getInstance().pay(params(null, cancelled));
        until(() -> ShadowDialog.getLatestDialog() instanceof AlriTraNewPayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In portrait the second line between rows is visible; the landscape test does not check
        // it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.v_ty_sdk_pay_new_item_between_see_more_pay_2).getVisibility());
        dialog.findViewById(R.id.iv_ty_sdk_pay_new_close).performClick();
        assertFalse(dialog.isShowing());
        // -2 is the same cancel code that a WeChat cancel gives in
        // unpaidAndCancelledWeChatPaysAnswerFailures.
        assertEquals(-2, cancelled.code());
    }

    /** Job 37: the screen shows the order's code; once the order is paid the screen closes with RESULT_OK and the game gets 0. */
    @Test
    public void codeScreenShowsTheCodeAndClosesWhenPaid() throws Exception {
        guestLogin();
        PayAnswer paid = new PayAnswer();
        ActivityController<AlriTraAliCodeActivity> screen = codeScreen(paid);
        // The url extra is what the screen turns into a code, and its last path segment is the
        // order id that is marked paid below.
        String url = screen.get().getIntent().getStringExtra("url");
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.get().findViewById(R.id.alritra_iv_wxcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Pixels are read as ARGB ints, and RGBLuminanceSource takes them in that form.
        // HybridBinarizer and QRCodeReader decode the image back to text, which must equal the url
        // exactly.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        server.pay.markPaid(Uri.parse(url).getLastPathSegment());
        // Moving the clock 3 s forward lets the screen's delayed query run and find the order
        // paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(paid);
        assertEquals(0, paid.code());
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
    }

    /** Unpaid, the screen keeps asking and answers nobody; back or the return icon cancel the pay once the host hears the result. */
    @Test
    public void codeScreenBackOrReturnCancels() throws Exception {
        guestLogin();
        // Each round uses a fresh pay and screen: the first round leaves with back, the second
        // with the return icon.
        for (boolean back : new boolean[]{true, false}) {
            PayAnswer cancelled = new PayAnswer();
            ActivityController<AlriTraAliCodeActivity> screen = codeScreen(cancelled);
            // Two rounds of 3 s looper time, 300 ms real sleep for the HTTP reply, then an idle to
            // deliver it. That lets the screen query at least twice while unpaid, and it must not
            // answer the game.
            for (int i = 0; i < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(cancelled.codes.isEmpty());
            if (back) {
                screen.get().onBackPressed();
            } else {
                screen.get().findViewById(R.id.alritra_iv_return).performClick();
            }
            assertTrue(screen.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
            // The screen is destroyed before the host hears the result, so the next round works
            // only with its own screen.
            screen.destroy();
            // The host activity hands its results on, as UnityPlayerActivity.onActivityResult does.
            UnityInterface.onResult(activity, AlriTraAliCodeActivity.REQUEST_CODE, Activity.RESULT_CANCELED, null);
            // The game gets -2 only after onResult with the screen's REQUEST_CODE, the same cancel
            // code the dialog's close gives.
            assertEquals(-2, cancelled.code());
        }
    }
}
