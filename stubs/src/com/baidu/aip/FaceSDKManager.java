/**
 * Stand-in for the Baidu offline face SDK wrapper (com.baidu.aip.FaceSDKManager). The licence check stays in
 * force: no licence file ships and none can be verified here, so init leaves the SDK unlicensed and its
 * FaceTracker detects nothing.
 */
package com.baidu.aip;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.facesdk.FaceTracker;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceTracker tracker;

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String licenseID, String licenseFileName) {
        Log.e("FaceSDK", "licence " + licenseID + " (" + licenseFileName + ") not valid: face SDK unlicensed");
    }

    public synchronized FaceTracker getFaceTracker(Context context) {
        if (tracker == null) tracker = new FaceTracker(context);
        return tracker;
    }
}
