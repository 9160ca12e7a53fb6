/** Stand-in for RxPermissions 0.9 (com.tbruyelle.rxpermissions, RxJava 1): runtime permission requests. */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * On subscribe: emits true at once when every permission is granted; else asks for the missing ones
     * (through a headless fragment) and emits whether the user granted them all.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                // With no permissions given this emits true, unlike RxPermissions, which throws
                // IllegalArgumentException unless at least one permission is passed.
                if (missing.isEmpty()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }
                Asker asker = new Asker();
                asker.permissions = missing.toArray(new String[0]);
                asker.subscriber = subscriber;
                activity.getFragmentManager().beginTransaction().add(asker, null).commitAllowingStateLoss();
            }
        });
    }

    /** Asks for the permissions when added and hands the user's answer on. */
    public static class Asker extends Fragment {
        String[] permissions;
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            boolean granted = results.length > 0;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }
}
