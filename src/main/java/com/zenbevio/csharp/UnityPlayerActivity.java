/*
 * Hosts the UnityPlayer view and forwards lifecycle, memory, configuration and input events to it.
 * It also forwards lifecycle events to the ad, analytics and UnityInterface bridges. onCreate
 * builds the player, reads a "push" launch extra into pushOpenValue and Notification, and starts
 * an almost invisible flickering mask. A LaunchAnimator runs the splash on first window focus
 * until removeLaunch drops it. The static app field exposes the instance to timer code and other
 * classes, and runAsyncThread feeds a single background worker queue.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alritra.sdk.sdk_inter_layer_unity.UnityInterface;
import com.zenbevio.utils.PSNative;
import com.zenbevio.utils.PSNetwork;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;
    private LaunchAnimator mAnimator;
    /**
     * Only ever 0.004f or 0f, flipped by the mask timer, so the exact float comparison in the
     * timer holds.
     */
    private float mCurrentAlpha = 0.004f;
    /**
     * Starts true so the mask timer does nothing until the first onResume; onPause sets it back.
     */
    private boolean mPause = true;
    /**
     * Runs the mask flicker on its own thread; cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();
    public static String pushOpenValue = "-1";
    public AnimationDrawable launchAnim;
    public ImageView launchImage;
    public ImageView launchImageBg;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window attributes and the no-title feature must be set before initLaunch calls
        // setContentView, or requestWindowFeature throws.
        fullWindow_after_p();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set before the player, the mask timer and the bridges are created, since they reach the
        // activity through this static.
        app = this;

        initLaunch();

        super.onCreate(savedInstanceState);

        // Unity reads its command line from the "unity" extra; subclasses can append arguments
        // through updateUnityCommandLineArguments.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        dealSystemUI();

        PSNative.init(this);
        PSNetwork.init(this);
        // 启动保活动画
        initMask();

        AdsBridge.init(app);
        AnalyticsBridge.init(app);

        if(getIntent()!=null){
            // The extra may be a string or an int; getStringExtra returns null for an int extra,
            // so the int is read instead: int 3 becomes "3", and -1 is the default.
            if(getIntent().hasExtra("push")){
                pushOpenValue = getIntent().getStringExtra("push");
                if(pushOpenValue==null){
                    pushOpenValue = "" + getIntent().getIntExtra("push", -1);
                }
                Notification.setPushOpenValue(pushOpenValue);
            }
        }
        // Runs after setPushOpenValue, which needs no context, and before any Notification call
        // that reads ctxt.
        Notification.init(this);

        LockScreenBride.onActivityCreate(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NativeManager.initBattery();

        UnityInterface.onActivityCreate(this);
    }

    // When Unity player unloaded move task to background
    @Override
    public void onUnityPlayerUnloaded() {
        moveTaskToBack(true);
    }

    // Callback before Unity player process is killed
    @Override
    public void onUnityPlayerQuitted() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override protected void onNewIntent(android.content.Intent intent)
    {
        setIntent(intent);
        // Unity gets the new intent before the push extra is examined.
        mUnityPlayer.newIntent(intent);
        // only integer push extras are forwarded to Unity here
        if (intent.hasExtra("push") && intent.getStringExtra("push") == null) {
            String pushType = "" + intent.getIntExtra("push", -1);
            // -1 is the default passed to getIntExtra, so a -1 value is not stored or sent to
            // Unity's OnPushNoticeCallBack.
            if (Integer.parseInt(pushType) != -1) {
                pushOpenValue = pushType;
                Notification.setPushOpenValue(pushOpenValue);
                UnityPlayer.UnitySendMessage("SDKMessenger", "OnPushNoticeCallBack", pushOpenValue);
            }
        }
        UnityInterface.onNewIntent(this, intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // Quit Unity
    @Override
    protected void onDestroy() {

        // The player is destroyed before the superclass teardown; the timer, worker and receiver
        // are released afterwards.
        mUnityPlayer.destroy();
        super.onDestroy();
        mTimer.cancel();
        // Ends the async worker, which would otherwise poll on and hold this activity.
        if (_asyncThread != null)
            _asyncThread.interrupt();
        // Null unless NativeManager.initBattery assigned a receiver, so unregistering is skipped
        // in that case.
        if (batteryReceiver != null)
            unregisterReceiver(batteryReceiver);
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_DESTROY);
        AnalyticsBridge.onDestroy();
    }
    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
        // Setting mPause stops the mask timer from posting alpha changes while the activity is in
        // the background.
        mPause = true;
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_PAUSE);
        AnalyticsBridge.onPause();
        UnityInterface.onActivityPause(this);
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        mPause = false;
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_RESUME);
        AnalyticsBridge.onResume();
        UnityInterface.onActivityResume(this);
    }


    // Start Unity
    @Override protected void onStart()
    {
        super.onStart();
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_START);
        AnalyticsBridge.onStart();
        UnityInterface.onActivityStart(this);
    }

    @Override protected void onStop()
    {
        super.onStop();
        AdsBridge.onLifeCycleEvent(AdsBridge.EVENT_TYPE_STOP);
        AnalyticsBridge.onStop();
        UnityInterface.onActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) // 15
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        if(hasFocus){
            dealSystemUI();
            // mLaunchAnimationStarted limits this to the first focus gain; after removeLaunch
            // nulls mAnimator, it never starts.
            if(mLaunchAnimationStarted == false && mAnimator != null){
                mLaunchAnimationStarted = true;
                createLaunch();
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multi-key events go straight to Unity; the others pass through normal dispatch, which
        // reaches onKeyDown and onKeyUp and injects them there.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }



    //全面屏
    private void fullWindow_after_p(){
        try {
            // Short-edges mode lets content draw into the display cutout.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }catch (Exception ex){
            Log.e("[sam] --Exception", ex.toString());
        }
    }

    private void dealSystemUI(){

        View decorView = getWindow().getDecorView();

        try {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and up, IMMERSIVE_STICKY is added so the hidden bars slide back out of
                // view after the user swipes them in.
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            decorView.setSystemUiVisibility(uiOptions);
        }
        catch (Exception ex){
            Log.e("[alex] --Exception", ex.toString());
        }
    }

    /**
     * Adds the launcher icon as a 10x10 view in the bottom-right corner at alpha 0.004. While
     * resumed, a timer flips its alpha between that and 0 every 100 ms.
     */
    private void initMask(){
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_launcher);
        imageView.setAlpha(mCurrentAlpha);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(10, 10);//挑选的图片很小，设置小范围透明
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;//right
        addContentView(imageView,lp);
        //开个定时器，每隔0.1s刷新一次
        TimerTask task = new TimerTask() {
            @Override
            public void run() { //每隔0.1s，会执行这里面的代码
                if(!mPause){
                    // TimerTask runs on the timer thread, so the alpha change is posted to the UI
                    // thread through the static app.
                    UnityPlayerActivity.app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentAlpha = mCurrentAlpha == 0.004f ? 0f : 0.004f;
                            imageView.setAlpha(mCurrentAlpha);
                        }
                    });
                }
            }
        };
        // First run after 100 ms, then every 100 ms until mTimer is cancelled.
        mTimer.schedule(task, 100, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnityInterface.onResult(this, requestCode, resultCode, data);
    }

    // override this method to add additional command line arguments passing to
    // Unity player.
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
    public static UnityPlayerActivity app;

    private void initLaunch() {

        // Built with this activity as the lifecycle listener, so onUnityPlayerUnloaded and
        // onUnityPlayerQuitted are called back here.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // 启动动画
        mAnimator = new LaunchAnimator(this,mUnityPlayer);
    }
    public void createLaunch() {
        if(mAnimator == null){
            return;
        }
        mAnimator.startAnimation();
    }

    /**
     * Nulling mAnimator makes later createLaunch and removeLaunch calls no-ops and keeps the
     * animation from starting on a later focus gain.
     */
    public void removeLaunch() {
        if(mAnimator == null){
            return;
        }
        mAnimator.stopAnimation();
        mAnimator = null;
    }

    private boolean mLaunchAnimationStarted = false;
    /**
     * Always returns true; it dereferences app, so it needs onCreate to have run first.
     */
    public static boolean hasLauncher(){
        app.getPackageName();
        return true;
    }


    private Thread _asyncThread = null;
    /** Set by NativeManager.initBattery. */
    BroadcastReceiver batteryReceiver;
    /**
     * Synchronized because callers add while the worker removes; isEmpty and remove(0) are
     * separate calls, and this holds only because the worker is the sole remover.
     */
    private List<Runnable> _asyncFuncList = Collections.synchronizedList(new LinkedList<Runnable>());

    /**
     * The worker polls every 5 ms and runs at most one queued task per poll, in FIFO order. It
     * runs until onDestroy interrupts it, and an exception thrown by a task ends it too.
     */
    private void _initAsyncThread() {

        _asyncThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    // At most one task runs per 5 ms poll, so a queue of 10 short tasks takes at
                    // least 50 ms to drain.
                    if (!_asyncFuncList.isEmpty()) {
                        Runnable runnable = _asyncFuncList.remove(0);
                        runnable.run();
                    }

                }
            }


        });
        _asyncThread.start();
    }

    /**
     * Starts the worker lazily and starts a fresh one if the previous thread has ended, for
     * example after a task threw; the task is queued either way.
     */
    public void runAsyncThread(Runnable runnable) {
        if (this._asyncThread == null || !this._asyncThread.isAlive()) {
            _initAsyncThread();
        }

        _asyncFuncList.add(runnable);
    }

    private void noticeNative(String msg) {
    }
}
