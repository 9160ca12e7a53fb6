/**
 * Stand-in for the Baidu location SDK (com.baidu.location): hands on to Android's LocationManager (GPS when
 * the option opens it, and the network provider). Fixes go to the registered listeners on the main thread,
 * locType 61 (GPS) or 161 (network); no enabled provider gives 62, no location permission 167.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener hostListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            deliver(l);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) providers.add(LocationManager.NETWORK_PROVIDER);
        try {
            Location last = null;
            for (String p : providers) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            if (last != null) {
                final Location fix = last;
                main.post(() -> deliver(fix));
                if (option.once()) return;
            }
            for (String p : providers) {
                manager.requestLocationUpdates(p, Math.max(option.scanSpan, 1000), 0, hostListener, Looper.getMainLooper());
            }
            if (providers.isEmpty()) fail(BDLocation.TypeCriteriaException);
        } catch (SecurityException e) {
            fail(BDLocation.TypeServerError);
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(hostListener);
    }

    private void fail(int locType) {
        stop();
        main.post(() -> send(new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, locType)));
    }

    private void deliver(Location l) {
        if (!started) return;
        if (option.once()) stop();
        boolean gps = LocationManager.GPS_PROVIDER.equals(l.getProvider());
        // Coordinates go out as Android's provider reports them (WGS84), never converted to the
        // option's coorType, whereas the Baidu SDK returns them in the coordinate type that was
        // asked for.
        send(new BDLocation(l.getLatitude(), l.getLongitude(), gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation));
    }

    private void send(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
