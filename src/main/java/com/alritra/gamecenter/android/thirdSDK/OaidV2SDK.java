/*
 * Obtains the device's OAID, VAID and AAID through MdidSdkHelper and hands them to two kinds of
 * callers: the "getOaid" command of the extend channel and the IOaidGetter interface.
 * onApplicationCreate registers the instance and loads the native library. onActivityCreate
 * records the activity and, in the background, reports the expiry date of the certificate in
 * assets. Both request paths subscribe to the same cold Observable, which initialises the
 * certificate from assets and then starts the SDK, whose listener emits the three ids or an error.
 * When the ids are limited and permission may be requested, concurrent requests share one
 * permission prompt through a lock, a flag and a list of waiting listeners.
 */
package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Base64;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.alritra.component.oaid.IOaidGetter;
import com.alritra.component.oaid.Oaid;
import com.alritra.component.oaid.OaidGetterManager;
import com.alritra.gamecenter.android.thirdSDK.manager.ExtendSDKs;
import com.alritra.gamecenter.android.thirdSDK.manager.LifeSDKs;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.util.GAContext;
import com.alritra.gamesdk.util.SDKGAReportProxy;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.TySdkThreadPool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OaidV2SDK implements SDKLife, SDKExtend, IOaidGetter {
    /**
     * Written by lifecycle calls and read by getCtx from other threads, so both context fields are
     * volatile.
     */
    private volatile Application mApp;
    private volatile Activity mAty;

    /**
     * Shared by every init report; onActivityCreate adds the sdk_not_after extra to it from a pool
     * thread just before the success report.
     */
    private final GAContext mBaseGAContext = new GAContext()
            .setChannelType("oaidv2")
            .setChannelUpdateTime("2024-9-20")
            .setChannelVersion("2.5.1");

    @Override
    public void onActivityCreate(Activity activity) {
        // Stored before the background task starts, so getCtx prefers this activity for later
        // requests.
        mAty = activity;
        SDKGAReportProxy sdkgaReportProxy = new SDKGAReportProxy();
        sdkgaReportProxy.reportInitStart(mBaseGAContext);
        // Reading and parsing the certificate runs on the pool, off the caller's thread. Init
        // success is reported in both branches; when the asset is missing or cannot be parsed, the
        // report simply lacks sdk_not_after.
        TySdkThreadPool.executeTask(new Runnable() {
            @Override
            public void run() {
                //证书：将证书文件放在assets目录下,证书文件命名：包名.cert.pem，比如：对接设备联盟SDK的包名为com.demo.test,则此处写为com.demo.test.cert.pem
                try{
                    //记录证书过期时间（sdk_not_after）
                    X509Certificate cert = parsePEMToX509Certificate(loadPemFromAssetFile(activity, activity.getPackageName() +".cert.pem"));
                    Date notAfter = cert.getNotAfter();
                    // Only the calendar date of notAfter is kept, formatted as yyyy-MM-dd in the
                    // default time zone.
                    mBaseGAContext.putExtra("sdk_not_after", new SimpleDateFormat("yyyy-MM-dd").format(notAfter));
                    sdkgaReportProxy.reportInitSucc(mBaseGAContext);
                }catch (Exception e){
                    e.printStackTrace();
                    sdkgaReportProxy.reportInitSucc(mBaseGAContext);
                }
            }
        });
    }

    /**
     * Strips the BEGIN and END markers and all whitespace, decodes the rest as Base64 and lets the
     * X.509 factory build the certificate. Input the factory cannot parse makes it throw, and the
     * caller catches that.
     */
    private static X509Certificate parsePEMToX509Certificate(String pemData) throws Exception {
        // 去掉 PEM 格式的前后缀
        String base64Cert = pemData.replace("-----BEGIN CERTIFICATE-----", "")
                .replace("-----END CERTIFICATE-----", "")
                .replaceAll("\\s+", "");
        // 解码 Base64 编码的证书数据
        byte[] certBytes = Base64.decode(base64Cert, Base64.NO_WRAP);
        // 创建 X509Certificate 对象
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes));
    }

    @Override
    public void onAttachBaseContext(Context base, Application application) {

    }

    @Override
    public void onApplicationCreate(Application application) {
        // Kept as the second fallback in getCtx, used when no activity has been recorded yet.
        mApp = application;
        // These registrations make the instance reachable as a lifecycle SDK, as the "oaid" extend
        // SDK whose command answers "getOaid", and as the OAID getter.
        LifeSDKs.get().regist(this);
        ExtendSDKs.get().regist("oaid",this);
        OaidGetterManager.getInstance().setOaidGetter(this);
        // Loads the native msaoaidsec library; if it cannot be found, loadLibrary throws
        // UnsatisfiedLinkError during application creation.
        System.loadLibrary("msaoaidsec");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onResume(Activity aty) {

    }

    @Override
    public void onPause(Activity aty) {

    }

    @Override
    public void onActivityResult(GameEventData.ActivityResult activityResult) {

    }

    @Override
    public void command(final LoginEventData.Login login) {
        // Only the "getOaid" instruction is handled; any other thirdExtendInfo returns without a
        // callback.
        if("getOaid".equals(login.thirdExtendInfo)){
            // Without any context the request fails at once with code 1; when extend is null, no
            // caller is told.
            if(getCtx() == null){
                if(login.extend!=null){
                    login.extend.callback(1,"context is null");
                }
                return;
            }
            Scheduler scheduler;
            // Results are delivered on the main thread when command is called from it; from any
            // other thread, observeOn with immediate delivers them on whichever thread emits.
            if(Looper.getMainLooper() == Looper.myLooper()){
                scheduler = AndroidSchedulers.mainThread();
            }else {
                scheduler = Schedulers.immediate();
            }
            SDKLog.d("OaidV2SDK, command,create");
            // Both anonymous subscribers share the flag, which may be set from two threads. The
            // first path to set it answers, so the request gets exactly one callback.
            final AtomicBoolean consumed = new AtomicBoolean(false);
            // The 60-second timer is never cancelled. It always emits, and consumed decides
            // whether a "timeout" callback is sent.
            Observable.just("timeout").delay(60, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(scheduler)
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(String s) {
                            if (consumed.compareAndSet(false, true)) {
                                SDKLog.d("OaidV2SDK, command,timeout");
                                if (login.extend != null) {
                                    login.extend.callback(1, "timeout");
                                }
                            }
                        }
                    });
            // Success answers code 0 with the OAID, and an error answers code 1 with the
            // throwable's message.
            getRequestOaidObservable(getCtx())
                    .subscribeOn(Schedulers.io())
                    .observeOn(scheduler)
                    .subscribe(new Subscriber<String[]>() {
                        @Override
                        public void onCompleted() {
                            SDKLog.d("OaidV2SDK, command,onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.d("OaidV2SDK, command,onError:"+e);
                            e.printStackTrace();
                            // Marked consumed before the callback, so a later timer emission does
                            // not report a second failure. After a timeout it stays silent.
                            if(consumed.compareAndSet(false, true) && login.extend!=null){
                                login.extend.callback(1,e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(String[] ids) {
                            SDKLog.d("OaidV2SDK, command,onNext");
                            if(consumed.compareAndSet(false, true) && login.extend!=null){
                            // Only ids[0], the OAID, is passed on; VAID and AAID are not used on
                            // this path.
                            login.extend.callback(0,ids[0]);
                            }

                        }
                    });
        }
    }

    @Override
    public void getOaid(Context context, final Oaid.AppIdsUpdater appIdsUpdater) {
        // On the main thread the request is moved to io; off it, the request runs on the calling
        // thread. There is no observeOn, so the updater is called on whichever thread emits.
        Scheduler scheduler;
        if(Looper.getMainLooper() == Looper.myLooper()){
            scheduler = Schedulers.io();
        }else {
            scheduler = Schedulers.immediate();
        }
        getRequestOaidObservable(getCtx())
                .subscribeOn(scheduler)
                .subscribe(new Subscriber<String[]>() {
                    @Override
                    public void onCompleted() {
                        SDKLog.d("OaidV2SDK, getOaid,onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.d("OaidV2SDK, getOaid,onError, e:"+e.getMessage());
                        // On failure the three ids are empty strings and the last argument carries
                        // the reason.
                        appIdsUpdater.onIdsAvalid(false,"","","",e.getMessage());
                    }

                    @Override
                    public void onNext(String[] s) {
                        SDKLog.d("OaidV2SDK, getOaid,onNext, s:" + Arrays.toString(s));
                        // The array order is OAID, VAID, AAID, as built in invokeInitSdk.
                        appIdsUpdater.onIdsAvalid(true,s[0],s[1],s[2],"");
                    }
                });
    }

    /**
     * Each subscription runs certificate init and SDK init again, so every command or getOaid call
     * starts a fresh request. The parameter named mAty is whatever context the caller passes.
     */
    private Observable<String[]> getRequestOaidObservable(final Context mAty){
        return Observable.create(new Observable.OnSubscribe<String[]>() {
            @Override
            public void call(final Subscriber<? super String[]> subscriber) {
                SDKLog.d("OaidV2SDK,getRequestOaidObservable， call");
                boolean certValid = initCert(mAty.getApplicationContext());
                // A failed certificate init ends the stream with an error before InitSdk is
                // called.
                if(!certValid){
                    subscriber.onError(new Throwable("initCert fail"));
                    return;
                }
                invokeInitSdk(mAty,subscriber);
            }
        });
    }

    /**
     * Returns false rather than throwing: any Exception or Error from asset loading or from
     * MdidSdkHelper.InitCert is logged and becomes false.
     */
    private boolean initCert(Context context){
        boolean certValid;
        try {
            //证书：将证书文件放在assets目录下,证书文件命名：包名.cert.pem，比如：对接设备联盟SDK的包名为com.demo.test,则此处写为com.demo.test.cert.pem
            boolean isCertInit = MdidSdkHelper.InitCert(
                    context,
                    loadPemFromAssetFile(context, context.getPackageName()+".cert.pem"));
            SDKLog.e("initCert, isCertInit:" + isCertInit);
            certValid = isCertInit;
        } catch (Exception exception) {
            SDKLog.e("initCert, errorMsg:" + exception.getMessage());
            certValid = false;
        } catch (Error e) {
            SDKLog.e( "initCert, errorMsg:" + e.getMessage());
            certValid = false;
        }
        return certValid;
    }

    /**
     * 从assets目录下载入证书
     * @param fileName 文件名，目前仅支持pem证书
     * @return 存有pem文件内容的String
     */
    private static String loadPemFromAssetFile(Context context, String fileName) {
        try {
            // Reads the asset line by line and joins the lines with '\n', so every line, the last
            // included, ends in a newline. An IOException, such as a missing asset, yields an
            // empty string instead of throwing.
            InputStream is = context.getAssets().open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        } catch (IOException e) {
            SDKLog.e("loadPemFromAssetFile failed");
            return "";
        }
    }

    private void invokeInitSdk(final Context mAty, final Subscriber<? super String[]> subscriber) {
        // The listener below may emit ids or an error. Afterwards the returned code is checked:
        // each of the five listed codes sends an error carrying the code and a message, and any
        // other code sends nothing from here, leaving the outcome to the listener.
        int result = MdidSdkHelper.InitSdk(
                mAty.getApplicationContext(),
                true,
                new IIdentifierListener() {
                    @Override
                    public void onSupport(IdSupplier idSupplier) {
                        // A null supplier ends the request with an error, since no ids can be
                        // read.
                        if (idSupplier == null) {
                            SDKLog.e("get null idSupplier");
                            subscriber.onError(new Throwable("get null idSupplier"));
                            return;
                        }
                        // There are three cases. Supported and unlimited ids are emitted and the
                        // stream completes. Limited ids go to the permission flow, but only when
                        // the device supports the request and the manager enables it. Every other
                        // combination ends with an error.
                        if (idSupplier.isSupported() && !idSupplier.isLimited()) {
                            SDKLog.e("OaidV2SDK, support & not limited");
                            subscriber.onNext(new String[]{idSupplier.getOAID(),idSupplier.getVAID(),idSupplier.getAAID()});
                            subscriber.onCompleted();
                        } else if (idSupplier.isSupported() && idSupplier.isLimited() && idSupplier.isSupportRequestOAIDPermission() && OaidGetterManager.getInstance().isEnableRequestOaidPermission()) {
                            synchronized (mLockPermissionListener){
                                // The snapshot is taken under the lock. False means this listener
                                // belongs to the request that actually prompts, so only it drains
                                // the waiting list when the outcome arrives; queued listeners see
                                // true and never drain.
                                final boolean hasRequestedSnapshot = mRequestedOaidPermission;
                                IPermissionCallbackListener iPermissionCallbackListener = new IPermissionCallbackListener() {
                                    @Override
                                    public void onGranted(String[] results) {
                                        // On grant, the SDK init runs again for this subscriber to
                                        // read the ids afresh.
                                        invokeInitSdk(mAty,subscriber);
                                        if(!hasRequestedSnapshot){
                                            synchronized (mLockPermissionListener) {
                                                // Each waiting listener runs its own onGranted under
                                                // the lock and re-initialises for its own
                                                // subscriber; because its snapshot is true, it does
                                                // not drain the list again.
                                                for (IPermissionCallbackListener listener : mPermissionCallbackListeners) {
                                                    listener.onGranted(results);
                                                }
                                                mPermissionCallbackListeners.clear();
                                                mRequestedOaidPermission = false;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermission) {
                                        // A denial ends this subscriber with "user denied". For
                                        // the prompting listener, the same outcome is also passed
                                        // to every queued one.
                                        subscriber.onError(new Throwable("user denied"));
                                        if(!hasRequestedSnapshot) {
                                            synchronized (mLockPermissionListener) {
                                                for (IPermissionCallbackListener listener : mPermissionCallbackListeners) {
                                                    listener.onDenied(deniedPermission);
                                                }
                                                mPermissionCallbackListeners.clear();
                                                mRequestedOaidPermission = false;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAskAgain(List<String> deniedPermission) {
                                        // An ask-again result is handled like a denial, with its
                                        // own message, and is passed on to queued listeners in the
                                        // same way.
                                        subscriber.onError(new Throwable("user askAgain"));
                                        if(!hasRequestedSnapshot) {
                                            synchronized (mLockPermissionListener) {
                                                for (IPermissionCallbackListener listener : mPermissionCallbackListeners) {
                                                    listener.onAskAgain(deniedPermission);
                                                }
                                                mPermissionCallbackListeners.clear();
                                                mRequestedOaidPermission = false;
                                            }
                                        }
                                    }
                                };
                                // While the first request is open, later limited requests are
                                // queued. Its outcome empties the queue and resets the flag, so a
                                // request after that asks again.
                                if (mRequestedOaidPermission) {
                                    mPermissionCallbackListeners.add(iPermissionCallbackListener);
                                }else {
                                    // Example: requests A and B both reach the limited case. A
                                    // finds the flag false, prompts here and sets it; B finds it
                                    // true and is queued. When A's outcome arrives, A retries or
                                    // fails, runs B's matching callback, empties the list and
                                    // clears the flag.
                                    MdidSdkHelper.requestOAIDPermission(mAty, iPermissionCallbackListener);
                                    mRequestedOaidPermission = true;
                                }
                            }
                        }else {
                            SDKLog.e("OaidV2SDK, notSupportRequestOAIDPermission");
                            subscriber.onError(new Throwable("not support request oaid permission"));
                        }
                    }
                });
        if(result == 1008616) {
            subscriber.onError(new Throwable("code:"+result+",msg:证书未初始化或证书无效"));
        } else if (result == 1008612) {
            subscriber.onError(new Throwable("code:"+result+",msg:不支持的设备"));
        } else if (result == 1008613) {
            subscriber.onError(new Throwable("code:"+result+",msg:加载配置文件出错"));
        } else if (result == 1008611) {
            subscriber.onError(new Throwable("code:"+result+",msg:不支持的设备厂商"));
        } else if (result == 1008615) {
            subscriber.onError(new Throwable("code:"+result+",msg:sdk调用出错"));
        }
    }

    /**
     * The flag is true while a permission prompt is outstanding, and the list holds listeners of
     * requests that arrived meanwhile. Both are changed only under mLockPermissionListener.
     */
    private volatile boolean mRequestedOaidPermission = false;
    private final Object mLockPermissionListener = new Object();
    private final List<IPermissionCallbackListener> mPermissionCallbackListeners = new ArrayList<>();

    /**
     * Prefers the latest activity, then the application, then the wrapper's context; it returns
     * null only when all three are null.
     */
    private Context getCtx(){
        if(mAty!=null){
            return mAty;
        }
        if(mApp!=null){
            return mApp;
        }
        return SDKWrapper.getInstance().getContext();
    }

}
