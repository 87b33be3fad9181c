/*
 * Feeds a pay SDK's order reply straight into onOrderBack, with no server call, to check that a
 * refusal code in the reply reaches the game unchanged and shows no dialog.
 */
package com.alritra.gamecenter.android.thirdSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.gamecenter.android.thirdSDK.manager.PaySDKs;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.PayTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SDKPayImplTest extends PayTestSupport {

    /** A risk-control refusal of the order shows no dialog; the game gets the server's code to tell the player. */
    @Test
    public void riskControlRefusalReachesTheGameWithItsCode() {
        PayAnswer answer = new PayAnswer();
        // The same answer is both the global pay callback and the request's own, so it is recorded
        // whichever path the SDK answers on.
        SDKCallBacks.getIns().setPayCallBack(answer);
        PayEventData.PayData payData = new PayEventData.PayData();
        payData.payReq = new PayEventData.PayReq();
        payData.payReq.pay = answer;
        // obj holds the order reply JSON; the code 2101 inside result is what the game must
        // receive.
        payData.obj = "{\"result\":{\"code\":2101,\"info\":\"pay limit for minors\"}}";
        PaySDKs.get().getSDK("weixin").onOrderBack(payData);
        // The idle runs whatever onOrderBack posted to the main thread, including any dialog,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2101, answer.code());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
