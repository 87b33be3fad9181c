/*
 * Namespace for the callback type that OAID getters use to hand back their three ids.
 */
package com.alritra.component.oaid;

public class Oaid {
    public interface AppIdsUpdater {
        /**
         * ok false gives empty ids and the reason in errMsg.
         */
        void onIdsAvalid(boolean ok, String oaid, String vaid, String aaid, String errMsg);
    }
}
