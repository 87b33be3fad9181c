/*
 * Base for the SDK tests. Before each test it starts a GameServer on the default port, installs
 * FakeWeChat, builds a plain activity, passes its create and resume to TyPlatform, and inits
 * TyPlatform against the server's URL, so each test starts with a ready SDK. Answer records
 * callbacks of every interface the tests need, and await pumps the main looper until one arrives.
 */
package com.alritra.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.main.wxapi.FakeWeChat;
import com.alritra.sdk.sdk_inter_layer.TyPlatform;
import com.alritra.sdk.sdk_inter_layer.interfaces.ExitGameCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.LoginCallback;
import com.alritra.sdk.sdk_inter_layer.interfaces.LogoutCallback;
import com.alritra.sdk.sdk_inter_layer.params.InitParams;
import com.alritra.server.GameServer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the server stand-in and an activity that TyPlatform is inited with, as the game does.
 * WeChat counts as installed.
 */
public abstract class CoreTestSupport {
    /**
     * A new server is started on DEFAULT_PORT before every test.
     */
    protected GameServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        server = GameServer.start(GameServer.DEFAULT_PORT);
        FakeWeChat.install();
        // setup drives the activity through create, start and resume before TyPlatform sees it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TyPlatform.getInstance().onActivityCreate(activity);
        TyPlatform.getInstance().onActivityResume(activity);
        InitParams params = new InitParams();
        // Pointing serverURL at server.url() sends every SDK request to this test's server.
        params.serverURL = server.url();
        TyPlatform.getInstance().init(params, activity);
        // No login is left pending by an earlier test: it is closed as a cancelled one.
        LoginManager.getInstance().loginFailed(5, "closed", null);
    }

    /** Runs the main looper until the answer is in (requests go over HTTP on io threads). */
    protected static void await(Answer answer) throws InterruptedException {
        // There are at most 1000 rounds of 10 ms sleep, about 10 s. Each idle runs main-thread
        // posts, including callbacks posted from io threads.
        for (int i = 0; i < 1000 && answer.codes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", !answer.codes.isEmpty());
    }

    /** Records every answer of any callback kind it stands for. */
    public static class Answer implements SDKCallBack.Login, SDKCallBack.Base1, SDKCallBack.Extend,
            LoginCallback, LogoutCallback, ExitGameCallback {
        /**
         * Codes and msgs are added together, so index i in each belongs to the same answer. Every
         * answer is kept, so tests can count repeats.
         */
        public final List<Integer> codes = new ArrayList<>();
        public final List<String> msgs = new ArrayList<>();

        @Override
        public void callback(int code, String msg) {
            codes.add(code);
            msgs.add(msg);
        }

        @Override
        public void onSuccess(String msg) {
            // Success is recorded as code 0, so code() == 0 means success for every interface this
            // class serves.
            callback(0, msg);
        }

        @Override
        public void onFail(int code, String msg) {
            callback(code, msg);
        }

        public int code() {
            // This is the latest answer only; with none recorded, get throws
            // IndexOutOfBoundsException, so call it after await.
            return codes.get(codes.size() - 1);
        }

        public String msg() {
            return msgs.get(msgs.size() - 1);
        }
    }
}
