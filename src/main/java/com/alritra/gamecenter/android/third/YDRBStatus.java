/*
 * Process-wide singleton, created lazily through the Holder idiom, that holds one-pass login state
 * shared between screens. It keeps two privacy checkbox flags, a manual-finish flag, in-progress
 * flags for login and prefetch, flags to hide guest and hideWx options, and a prefetched token
 * with its mobile. Token and mobile live in a TDKCache under two fixed keys. isSupportOneKey is
 * true only while the token entry is present.
 */
package com.alritra.gamecenter.android.third;

import com.alritra.gamecenter.android.thirdSDK.manager.LoginSDKs;
import com.alritra.gamecenter.android.util.cache.TDKCache;

public class YDRBStatus {
    private boolean YDCheckBoxStatus;
    private boolean CACheckBoxStatus;

    private final String TOKEN_CACHE_KEY = "YD_CACHEC_KEY";
    private final String TOKEN_CACHE_TO_MOBILE_KEY = "YD_CACHEC_TO_MOBILE_KEY";
    private final TDKCache<String , String> tokenCache;

    private YDRBStatus() {
        tokenCache = new TDKCache<>(200);
    }

    private static class Holder{
        private static final YDRBStatus ins = new YDRBStatus();
    }

    private boolean finishYDByManual;
    /** 是否手动 finish YD-UI **/
    public void setFinishYDUIByManual(boolean finished) {
        this.finishYDByManual = finished;
    }

    /** 是否手动 finish YD-UI **/
    public boolean isFinishYDByManual() {
        return finishYDByManual;
    }

    public static YDRBStatus getInstance(){
        return Holder.ins;
    }

    /**
     * Sets both checkbox states to the same value in one call.
     */
    public void setYDAndCAStatus(boolean status){
        CACheckBoxStatus = status;
        YDCheckBoxStatus = status;
    }

    public boolean isYDCheckBoxStatus() {
        return YDCheckBoxStatus;
    }

    public void setYDCheckBoxStatus(boolean YDCheckBoxStatus) {
        this.YDCheckBoxStatus = YDCheckBoxStatus;
    }

    public boolean isCACheckBoxStatus() {
        return CACheckBoxStatus;
    }

    public void setCACheckBoxStatus(boolean CACheckBoxStatus) {
        this.CACheckBoxStatus = CACheckBoxStatus;
    }

    public boolean isSupportOneKey() {
        return this.tokenCache.get(TOKEN_CACHE_KEY) != null;
    }

    public String getPrefetchToken() {
        return this.tokenCache.get(TOKEN_CACHE_KEY);
    }

    public String getPrefetchMobile() {
        return this.tokenCache.get(TOKEN_CACHE_TO_MOBILE_KEY);
    }

    /**
     * Stores the token and mobile together. removeOneKey deletes only the token, so
     * getPrefetchMobile can still return the old mobile while isSupportOneKey is false.
     */
    public void setSupportOneKey(String token, String mobile) {
        this.tokenCache.put(TOKEN_CACHE_KEY, token);
        this.tokenCache.put(TOKEN_CACHE_TO_MOBILE_KEY, mobile);
    }

    public void removeOneKey() {
        this.tokenCache.remove(TOKEN_CACHE_KEY);
    }


    /**
     * Plain booleans with set and clear methods; nothing here stops a second setLoginInProgress
     * while one is already marked.
     */
    private boolean loginInProgress = false;
    public boolean isLoginInProgress(){
        return this.loginInProgress;
    }
    public void setLoginInProgress(){
        this.loginInProgress = true;
    }
    public void setLoginDone(){
        this.loginInProgress = false;
    }

    private boolean prefetchInProgress = false;
    public boolean isPrefetchInProgress(){
        return this.prefetchInProgress;
    }
    public void setPrefetchInProgress(){
        this.prefetchInProgress = true;
    }
    public void setPrefetchDone(){
        this.prefetchInProgress = false;
    }

    private boolean hideGuest = false;
    private boolean hideWx = false;
    public void setHideGuest(boolean hideGuest){
        this.hideGuest = hideGuest;
    }
    public void setHideWx(boolean hideWx){
        this.hideWx = hideWx;
    }
    public boolean isHideGuest(){
        return this.hideGuest;
    }
    /**
     * True when set through setHideWx or when LoginSDKs has no SDK under "weixinPay"; the registry
     * is queried on every call, so the result can change without setHideWx.
     */
    public boolean isHideWx(){
        return this.hideWx || LoginSDKs.get().getSDK("weixinPay") == null;
    }
}
