/*
 * Tests pay through TyPlatform as a game calls it, against the test server, with the pay plug-ins
 * running under Robolectric. Each flow logs a guest in with guestLogin and builds its order with
 * params. It then either waits on the PayAnswer with await or polls with until for a dialog, a
 * plug-in's stored transaction or a started activity.
 */
package com.alritra.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.alritra.gamecenter.android.third.AlriTraAliCodeActivity;
import com.alritra.gamecenter.android.third.CWeiXin;
import com.alritra.gamecenter.android.third.dialog.AlriTraNewPayDialog;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.alritra.sdk.sdk_inter_layer.params.PayParams;
import com.zenbevio.csharp.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest extends PayTestSupport {

    /**
     * Job 19: the SKU list is the server's; a charge goes through the pay-type dialog to the
     * chosen plug-in (WeChat), a pay with a type straight to its plug-in (the QR-code screen).
     */
    @Test
    public void skuListChargeThroughTheDialogAndPayWithAType() throws Exception {
        PayAnswer skus = new PayAnswer();
        TyPlatform.getInstance().getSkuDetailsList(skus);
        await(skus);
        // The first SKU's prodId must be the server's diamond_60.
        assertEquals("diamond_60", new JSONArray(skus.msg()).getJSONObject(0).getString("prodId"));

        guestLogin();
        // Clearing the stored transaction lets the until below detect the one this charge creates.
        CWeiXin.getInstance().setPayTransaction(null);
        // A null chargeService makes charge open the pay-type dialog instead of going straight to
        // a plug-in.
        TyPlatform.getInstance().charge(params(null, new PayAnswer()));
        until(() -> ShadowDialog.getLatestDialog() instanceof AlriTraNewPayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submits without changing the choice; the asserts below show that the order went to
        // weixin.
        dialog.findViewById(R.id.btn_ty_sdk_pay_new_submit_pay).performClick();
        until(() -> CWeiXin.getInstance().getPayTransaction() != null);
        PayEventData.PayData charged = CWeiXin.getInstance().getPayData();
        assertFalse(dialog.isShowing());
        assertEquals(PayEventData.ProductType.CHARGE_DIRECT, charged.payReq.productType);
        assertEquals("weixin", charged.orderInfo.chargeType);
        assertEquals("wx0123456789abcdef", charged.orderInfo.chargeData.getString("appid"));

        // Drains the activities started so far, so the next one started for a result is the
        // QR-code screen.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the request sent to WeChat
        }
        TyPlatform.getInstance().pay(params("alipay", new PayAnswer()));
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent codeScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlriTraAliCodeActivity.class.getName(), codeScreen.getComponent().getClassName());
        // The screen's url must point at the server's code page for the order.
        assertTrue(codeScreen.getStringExtra("url").contains("/pay/code/T"));
    }

    /**
     * A type without plug-in and an unknown product answer at once; an order the server refuses is
     * shown and answers -1.
     */
    @Test
    public void refusalsAnswerThePayCallback() throws Exception {
        guestLogin();
        PayAnswer noPlugin = new PayAnswer();
        // No plug-in exists for this type, so -1 comes back before any order is made.
        TyPlatform.getInstance().pay(params("unionpay", noPlugin));
        await(noPlugin);
        assertEquals(-1, noPlugin.code());

        PayAnswer unknown = new PayAnswer();
        PayParams unknownProduct = params(null, unknown);
        // A product id the server does not know ends with 2001.
        unknownProduct.productId = "sword";
        TyPlatform.getInstance().pay(unknownProduct);
        await(unknown);
        assertEquals(2001, unknown.code());

        PayAnswer refused = new PayAnswer();
        PayParams notOffered = params("alipay", refused);
        // The server refuses month_card for this type. By the time -1 arrives, the refusal is
        // shown in an AlertDialog that is still open.
        notOffered.productId = "month_card";
        TyPlatform.getInstance().pay(notOffered);
        await(refused);
        assertEquals(-1, refused.code());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
