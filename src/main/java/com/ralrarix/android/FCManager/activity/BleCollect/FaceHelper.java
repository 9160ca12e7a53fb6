package com.ralrarix.android.FCManager.activity.BleCollect;

import android.content.Intent;

/** Face check and upload of BleAuthActivity, one per MyApplication.FACE_TYPE. */
public interface FaceHelper {
    void startFaceCompare();

    /** The picker's answer (extra "extra_result_items") after a new photo was taken. */
    void onActivityResult(Intent data);
}
