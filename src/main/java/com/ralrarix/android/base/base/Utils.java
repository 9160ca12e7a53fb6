package com.ralrarix.android.base.base;

import android.content.Context;

import com.ralrarix.android.base.utils.SharedPreferencesUtil;

/**
 * The Kaer ID-card reader's decode-server settings, stored in the app's preferences under
 * "kaer_ip", "kaer_port", "kaer_account", "kaer_password" and "kaer_url" (empty until set).
 */
public class Utils {

    public static String getIp(Context context) {
        return SharedPreferencesUtil.getInstance(context).getStringValue("kaer_ip", "");
    }

    public static int getPort(Context context) {
        return SharedPreferencesUtil.getInstance(context).getIntValue("kaer_port", 0);
    }

    public static String getAccount(Context context) {
        return SharedPreferencesUtil.getInstance(context).getStringValue("kaer_account", "");
    }

    public static String getPassword(Context context) {
        return SharedPreferencesUtil.getInstance(context).getStringValue("kaer_password", "");
    }

    public static String getUrl(Context context) {
        return SharedPreferencesUtil.getInstance(context).getStringValue("kaer_url", "");
    }
}
