/*
 * Process-wide holder of the one IOaidGetter: a plug-in sets it, callers read it through
 * getInstance, and a read before any set gets null.
 */
package com.alritra.component.oaid;

/**
 * Holds the one OAID getter the app has, set by the OAID plug-in when it starts.
 */
public class OaidGetterManager {
    private static final OaidGetterManager sIns = new OaidGetterManager();

    /**
     * volatile, so a getter set on one thread is seen by reads on other threads.
     */
    private volatile IOaidGetter mOaidGetter;

    public static OaidGetterManager getInstance() {
        return sIns;
    }

    public void setOaidGetter(IOaidGetter oaidGetter) {
        mOaidGetter = oaidGetter;
    }

    /**
     * Null until a getter is set.
     */
    public IOaidGetter getOaidGetter() {
        return mOaidGetter;
    }

    /**
     * This app has no setting that stops the getter asking the user for OAID permission.
     */
    public boolean isEnableRequestOaidPermission() {
        return true;
    }
}
