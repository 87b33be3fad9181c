/*
 * Fields of the user that AIHelp is told about, filled by the game before setLoginUserInfo.
 */
package com.alritra.sdk.sdk_inter_layer.params;

public class AiHelpLoginParams {
    public String userId;
    public String userName;
    /**
     * JSON text.
     */
    public String customData;
    /**
     * Comma-separated user tags.
     */
    public String tag;
    public String serverId;
    public boolean isEnterpriseAuth;
}
