/*
 * Sets up process-wide state when the app starts. It loads the recognition threshold fazhi from
 * shared preferences and keeps the application context in a static field. It initializes the face
 * configs and the database helper, writes a default camera config file on first run, and allocates
 * the four-byte globleHandle that clearGlobleHandle zeroes. The static getter exposes the instance
 * to code that has no Context.
 */
package com.ralrarix.android.FCManager;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.ralrarix.android.FCManager.hanwang.base.Constants;
import com.ralrarix.android.FCManager.hanwang.db.DbHelper;
import com.ralrarix.android.FCManager.hanwang.facelib.FaceConfigs;
import com.ralrarix.android.FCManager.hanwang.model.CameraConfig;
import com.ralrarix.android.FCManager.hanwang.util.FileUtils;
import com.ralrarix.android.base.utils.SharedPreferencesUtil;

public class BaseApplication extends MultiDexApplication {
    private static BaseApplication baseApplication;

    public static Context context;
    public static byte[] globleHandle;
    public static float fazhi;//识别阈值

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;

        // Falls back to 0.75 when no value has been saved yet.
        fazhi = SharedPreferencesUtil.getInstance(this).
                getFloatValue("fazhi", 0.75F);

        context = getApplicationContext();
        FaceConfigs.init(this);
        DbHelper.getInstance().init(this);

        //设备参数
        if (FileUtils.readObject(Constants.CAMERA_CONFIG_FILE) == null) {
            // Runs only when no config can be read, so a saved camera config is never overwritten
            // at startup.
            FileUtils.writeObject(new CameraConfig(0, 640, 480, 90, 90), Constants.CAMERA_CONFIG_FILE);
        }

        globleHandle = new byte[4];
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static BaseApplication getBaseApplication() {
        return baseApplication;
    }


    /**
     * Depends on onCreate having allocated globleHandle; before that the array is null.
     */
    public static void clearGlobleHandle(){
        globleHandle[0] = 0;
        globleHandle[1] = 0;
        globleHandle[2] = 0;
        globleHandle[3] = 0;
    }

}
