package com.ralrarix.android.FCManager.hanwang.facelib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.FCManager.hanwang.util.FileUtils;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The offline face engine's licence key: asked of the licence server and kept in FaceConfigs.HW_KEY_FILE.
 */
public class KeyHelper {
    private static final KeyHelper instance = new KeyHelper();

    public static KeyHelper getInstance() {
        return instance;
    }

    /** The stored key, or null when none was ever granted. */
    public byte[] getKey() {
        if (!new File(FaceConfigs.HW_KEY_FILE).exists()) {
            return null;
        }
        byte[] key = FileUtils.readBytes(FaceConfigs.HW_KEY_FILE);
        return key != null && key.length > 0 ? key : null;
    }

    /**
     * Asks http://ip:port/hwlicense/signup?sn=..&amp;package=.. for this device's key (blocking; call it off
     * the main thread). Only a 200 answer {"code":200,"result":"&lt;Base64 key&gt;"} is stored and returned;
     * otherwise null.
     */
    public byte[] signUpKey(Context context, String ip, int port, String sn, int mode) {
        try {
            HttpUrl url = new HttpUrl.Builder().scheme("http").host(ip).port(port)
                    .addPathSegments("hwlicense/signup")
                    .addQueryParameter("sn", sn)
                    .addQueryParameter("package", context.getPackageName()).build();
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                String body = response.body().string();
                if (response.code() != 200) {
                    Log.e("KeyHelper", "signUpKey " + response.code() + " " + body);
                    return null;
                }
                JSONObject json = JSON.parseObject(body);
                String key = json.getString("result");
                if (json.getIntValue("code") != 200 || TextUtils.isEmpty(key)) {
                    return null;
                }
                byte[] bytes = Base64.decode(key, Base64.DEFAULT);
                FileUtils.writeBytes(bytes, FaceConfigs.HW_KEY_FILE);
                return bytes;
            }
        } catch (Exception e) {
            Log.e("KeyHelper", "signUpKey", e);
            return null;
        }
    }
}
