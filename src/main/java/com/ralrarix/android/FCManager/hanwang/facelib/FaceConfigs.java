package com.ralrarix.android.FCManager.hanwang.facelib;

import android.content.Context;

import java.io.File;

/** Files of the offline face engine: its template library and its licence key. */
public class FaceConfigs {
    public static String HW_FEATURE_LIB_FILE;
    static String HW_KEY_FILE;

    public static void init(Context context) {
        HW_FEATURE_LIB_FILE = new File(context.getFilesDir(), "hw_feature.lib").getAbsolutePath();
        HW_KEY_FILE = new File(context.getFilesDir(), "hw_license.key").getAbsolutePath();
    }
}
