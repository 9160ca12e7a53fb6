/**
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): hands on to android.location.Geocoder
 * on a worker thread and answers on the main thread; no address gives an error result.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Geocoder geocoder;
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
        geocoder = new Geocoder(SDKInitializer.getContext());
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** False when there is no point to look up. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null) return false;
        final double lat = option.location.latitude, lng = option.location.longitude;
        new Thread(() -> {
            ReverseGeoCodeResult result;
            try {
                List<Address> found = geocoder.getFromLocation(lat, lng, 1);
                result = found == null || found.isEmpty()
                        ? new ReverseGeoCodeResult(null, ERRORNO.RESULT_NOT_FOUND)
                        : new ReverseGeoCodeResult(text(found.get(0)), ERRORNO.NO_ERROR);
            } catch (IOException | IllegalArgumentException e) {
                result = new ReverseGeoCodeResult(null, ERRORNO.NETWORK_ERROR);
            }
            final ReverseGeoCodeResult r = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onGetReverseGeoCodeResult(r);
            });
        }).start();
        return true;
    }

    /** Drops the listener: a look-up still running answers no one. */
    public void destroy() {
        listener = null;
    }

    private static String text(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) sb.append(a.getAddressLine(i));
        return sb.toString();
    }
}
