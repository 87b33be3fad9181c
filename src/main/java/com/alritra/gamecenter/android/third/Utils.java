/*
 * Small helpers for the login pages: dp to px, the mainland mobile check and phone masking.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;

import java.util.regex.Pattern;

public class Utils {
    // 中国大陆手机号：1 开头，第二位 3-9，共 11 位
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5
        // + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean phoneRegx(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * Hides the middle four digits, e.g. 13812345678 gives 138****5678. Anything that is not an
     * 11-character number is returned as it is.
     */
    public static String getMaskedPhoneNumber(String phone) {
        // Only the length is checked, so any 11-character string is masked.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
