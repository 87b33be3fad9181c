/*
 * Saved login record, stored as JSON by the login record store; getShowName picks the label shown
 * for it.
 */
package com.alritra.gamecenter.android.third;

import android.text.TextUtils;

/**
 * One saved login, shown in the local user list. A record is kept per uid.
 */
public class LoginRecordEntity {
    public String uid;
    // phoneAndcode / tyGuest / weixin / yidunlogin
    public String loginType;
    // 只保存掩码后的手机号
    public String mobile;
    public String snsName;
    public String token;
    public long lastLoginTime;
    public int loginTimes;
    /**
     * Worked out again each time the list is read, so it is not saved.
     */
    public transient boolean frequentTag;

    /**
     * The masked mobile comes first, then the sns name, else 游客 plus uid; e.g. uid 42 with neither
     * gives 游客42.
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        if (!TextUtils.isEmpty(snsName)) {
            return snsName;
        }
        return "游客" + uid;
    }
}
