/*
 * Settings passed to init: optional AIHelp region flags, and either one server URL or a list of
 * them.
 */
package com.alritra.sdk.sdk_inter_layer.params;

public class InitParams {
    /**
     * AIHelp region settings; null leaves AIHelp's defaults.
     */
    public AiHelp aihelp;
    /**
     * Game server URL; empty reads the "ty_server_url" setting.
     */
    public String serverURL;
    public String[] serverURLs;

    public static class AiHelp {
        public boolean isInChinaMainland;
        public boolean isInIndia;
    }
}
