/*
 * Entrance id and welcome text used when opening AIHelp.
 */
package com.alritra.sdk.sdk_inter_layer.params;

public class ShowAiHelpParams {
    public String entranceId;
    public String welcomeMsg;
}
