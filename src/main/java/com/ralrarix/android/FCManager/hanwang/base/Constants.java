/*
 * Holds shared keys, storage paths and camera settings. The two storage paths sit under the app's
 * private files directory, which is read through the application object when these fields are
 * first initialised.
 */
package com.ralrarix.android.FCManager.hanwang.base;

import com.ralrarix.android.FCManager.BaseApplication;

import java.io.File;

public interface Constants {
    String SN = "SN";
    String PORT = "port";
    String IP = "ip";

    String APP_FILES_DIR = BaseApplication.getBaseApplication().getFilesDir().getAbsolutePath();
    String FEATURE_PHOTO_DIR = Constants.APP_FILES_DIR + File.separatorChar + "__feature_photo";
    String CAMERA_CONFIG_FILE = Constants.APP_FILES_DIR + File.separatorChar + "CameraConfig.dat";

    int CAMERA_ID = 0;
    int CAMERA_PREVIEW_ANGLE = 90;
    int CAMERA_PICTURE_ANGLE = 90;
    int CAMERA_WIDTH = 640;
    int CAMERA_HEIGHT = 480;
}
