/*
 * Robolectric test that fires two OAID requests, one through the SDK's thirdExtend command and one
 * straight at the getter. Each callback is recorded as a string in a copy-on-write list, since
 * callbacks may arrive on other threads.
 */
package com.alritra.component.oaid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.gamesdk.api.SDKAPI;
import com.alritra.gamesdk.api.SDKCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    /** Job 38: the app ships no MSA certificate, so the OAID command and the getter both answer "initCert fail". */
    @Test
    public void oaidRequestsAnswerBehindTheCertificateCheck() throws Exception {
        final List<String> answers = new CopyOnWriteArrayList<>();
        SDKAPI.getIns().thirdExtend("getOaid", new SDKCallBack.Extend() {
            @Override
            public void callback(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
        OaidGetterManager.getInstance().getOaidGetter().getOaid(RuntimeEnvironment.getApplication(), new Oaid.AppIdsUpdater() {
            @Override
            public void onIdsAvalid(boolean ok, String oaid, String vaid, String aaid, String errMsg) {
                answers.add(ok + " [" + oaid + "] " + errMsg);
            }
        });
        // Polls up to 500 times, about five seconds, running queued main-looper tasks and sleeping
        // 10 ms each time, until both answers are in. A timeout falls through to the asserts,
        // whose message prints whatever did arrive.
        for (int i = 0; i < 500 && answers.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(answers.toString(), answers.contains("1 initCert fail"));
        assertTrue(answers.toString(), answers.contains("false [] initCert fail"));
    }
}
