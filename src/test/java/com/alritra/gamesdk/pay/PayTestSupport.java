/*
 * Base for pay tests: it adds a guest login, a ready-made PayParams and a polling wait on top of
 * CoreTestSupport. Subclasses call guestLogin before paying, build orders with params and use
 * until to wait for effects that reach the main looper from other threads.
 */
package com.alritra.gamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.gamesdk.CoreTestSupport;
import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.alritra.sdk.sdk_inter_layer.interfaces.BaseCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.LocalDeliverListener;
import com.alritra.sdk.sdk_inter_layer.params.PayParams;

import java.util.concurrent.Callable;

/**
 * A guest is logged in, as a pay needs a user; pays are asked for as the game asks TyPlatform.
 */
public abstract class PayTestSupport extends CoreTestSupport {

    /** Hears the pay result and the deliveries. */
    public static class PayAnswer extends Answer implements BaseCallback, LocalDeliverListener {
        /**
         * A delivery is recorded like a code-0 answer, with the order JSON as the message.
         */
        @Override
        public void onDeliver(String orderJson) {
            callback(0, orderJson);
        }
    }

    /**
     * Logs in through TyPlatform as the game would, and fails the test unless the code is 0.
     */
    protected void guestLogin() throws Exception {
        Answer login = new Answer();
        TyPlatform.getInstance().loginByType("tyGuest", login);
        await(login);
        assertEquals(0, login.code());
    }

    /** One 60-diamond pack under the game's own name and price; chargeService null lets the player choose the pay type. */
    protected static PayParams params(String chargeService, PayAnswer answer) {
        PayParams params = new PayParams();
        params.productId = "diamond_60";
        params.productName = "Starter Gems";
        params.productCount = 1;
        params.productPrice = "0.99";
        params.gameId = "7";
        params.gameOrderId = "game-order-1";
        params.serverAppInfo = "server-1";
        params.chargeService = chargeService;
        params.payCallback = answer;
        return params;
    }

    /** Runs the main looper until the condition holds (requests go over HTTP on io threads). */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // Checks up to 1000 times with 10 ms sleeps, at least ten seconds in all, idling the main
        // looper each round so posted callbacks run.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so a timeout fails with this message instead of
        // passing silently.
        assertTrue("condition not met", condition.call());
    }
}
