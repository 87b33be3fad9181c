/*
 * Each query posts the token and the platform order id to pay/query and judges paid or unpaid from
 * the reply. A one-shot query answers the shared pay callback either way. A polling query takes
 * the same path but turns each unpaid answer into a new delayed post on the main-thread handler,
 * so queries never overlap. stopQuery removes the pending post and sets stopped, which is never
 * cleared, so a stopped instance ignores every later reply and a new poll needs a new QueryOrder.
 */
package com.alritra.gamesdk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.ApiHelper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.pay.PayManager;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Asks the server whether an order is paid. A paid order answers the pay callback with 0 and the
 * order JSON, and the local-deliver listener hears of it.
 */
public class QueryOrder {

    /**
     * Milliseconds before the first query and between one reply and the next query; e.g. the first
     * query at 3 s with its reply 0.5 s later puts the next query at 6.5 s.
     */
    private static final long QUERY_INTERVAL = 3000;

    /**
     * Bound to the main looper, so every polling query is started from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Runnable nextQuery;

    /** Set by stopQuery: an answer still on its way is then dropped. */
    private volatile boolean stopped = false;

    /**
     * One query. An order not paid yet answers the pay callback with -1.
     */
    public void queryOrderStatus(PayEventData.PayData payData) {
        // Takes whichever pay callback is registered at call time; a paid order still goes through
        // the paid path, with no onPaid.
        query(payData, null, SDKCallBacks.getIns().getPayCallBack());
    }

    /**
     * Queries every QUERY_INTERVAL until the order is paid, then runs onPaid; an unpaid order
     * answers nobody.
     */
    public void startQuery(final PayEventData.PayData payData, final Runnable onPaid) {
        // Built once and reposted: each run queries and, when the answer is unpaid or failed,
        // schedules itself again.
        nextQuery = new Runnable() {
            @Override
            public void run() {
                query(payData, onPaid, new SDKCallBack.Base1() {
                    @Override
                    public void callback(int code, String msg) {
                        // Reposting only after the reply keeps at most one query in flight, and
                        // since onError lands here too, polling continues through network
                        // failures.
                        handler.postDelayed(nextQuery, QUERY_INTERVAL);
                    }
                });
            }
        };
        handler.postDelayed(nextQuery, QUERY_INTERVAL);
    }

    public void stopQuery() {
        // A reply already on its way would otherwise repost after removeCallbacks; the flag makes
        // it return first.
        stopped = true;
        // Removes the queued run, if any; a query already sent is not cancelled, and only its
        // reply is ignored.
        handler.removeCallbacks(nextQuery);
    }

    private void query(final PayEventData.PayData payData, final Runnable onPaid, final SDKCallBack.Base1 onUnpaid) {
        Bundle params = new Bundle();
        params.putString("token", SDKWrapper.getInstance().getToken());
        // payData.orderInfo must be non-null here, holding the created order.
        params.putString("orderId", payData.orderInfo.platformOrderId);
        ApiHelper.getInstance().post(SDKWrapper.getInstance().getServer() + "pay/query", params, true)
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject json) {
                        if (stopped) {
                            return;
                        }
                        JSONObject result = json.optJSONObject("result");
                        JSONObject order = result == null ? null : result.optJSONObject("order");
                        // Paid only when result exists, its code is 0 and order.paid is true; e.g.
                        // code 0 with paid false counts as unpaid and, while polling, queries
                        // again.
                        if (order != null && result.optInt("code", -1) == 0 && order.optBoolean("paid")) {
                            // The game's pay callback hears first, then the local-deliver listener
                            // with the same order JSON, then onPaid.
                            SDKCallBacks.getIns().getPayCallBack().callback(0, order.toString());
                            SDKCallBack.Base1 deliverListener = PayManager.getIns().getLocalDeliverListener();
                            if (deliverListener != null) {
                                deliverListener.callback(0, order.toString());
                            }
                            // Null for queryOrderStatus; for startQuery it ends the polling, since
                            // a paid reply posts nothing further.
                            if (onPaid != null) {
                                onPaid.run();
                            }
                        } else {
                            // For a one-shot query this reaches the game with -1; while polling it
                            // only reposts, and the message is dropped.
                            onUnpaid.callback(-1, result == null ? "" : result.optString("info"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e("order query failed", e);
                        // A stopped instance logs the failure but answers nobody.
                        if (!stopped) {
                            onUnpaid.callback(-1, SDKWrapper.getInstance().getStringData("ty_sdk_net_error_3"));
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}
