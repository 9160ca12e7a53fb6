/**
 * Stand-in for the Baidu offline face SDK (com.baidu.idl.facesdk.FaceTracker): keeps its thresholds; being
 * unlicensed (see FaceSDKManager), every detection answers LICENSE_NOT_INIT and finds no face.
 */
package com.baidu.idl.facesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FaceTracker {
    public enum ErrCode {
        OK, LICENSE_NOT_INIT
    }

    private final Map<String, Object> config = new HashMap<>();

    public FaceTracker(Context context) {
    }

    /** Looks for a face in an ARGB picture of rows x cols pixels. */
    public ErrCode faceVerification(int[] argb, int rows, int cols) {
        return ErrCode.LICENSE_NOT_INIT;
    }

    public void set_blur_thr(float v) {
        config.put("blur_thr", v);
    }

    public void set_illum_thr(float v) {
        config.put("illum_thr", v);
    }

    public void set_cropFaceSize(int v) {
        config.put("cropFaceSize", v);
    }

    public void set_eulur_angle_thr(int yaw, int pitch, int roll) {
        config.put("eulur_angle_thr", new int[]{yaw, pitch, roll});
    }

    public void set_min_face_size(int v) {
        config.put("min_face_size", v);
    }

    public void set_notFace_thr(float v) {
        config.put("notFace_thr", v);
    }

    public void set_occlu_thr(float v) {
        config.put("occlu_thr", v);
    }

    public void set_isCheckQuality(boolean v) {
        config.put("isCheckQuality", v);
    }

    public void set_isVerifyLive(boolean v) {
        config.put("isVerifyLive", v);
    }
}
