/*
 * Wraps one Baidu LocationClient built from a context and preset with
 * getDefaultLocationClientOption. Callers register listeners and then start; start and stop check
 * isStarted, so repeated calls do nothing. setLocationOption stops a running client before
 * swapping options and does not restart it, so start must be called again afterwards.
 */
package com.ralrarix.android.base.baiduMap;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one Baidu location client, shared by the screens that need a fix.
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    /** GPS on, Baidu coordinates (bd09ll), a fix every 3 s. */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        return option;
    }

    public void setLocationOption(LocationClientOption option) {
        // The client is stopped first so the new options apply from the next start.
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
