/*
 * Shows the toast at once on the main thread; from any other thread it posts the toast to the main
 * looper, because a Toast must be made on a thread with a Looper.
 */
package com.ralrarix.android.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toast hints; callable from any thread.
 */
public class Hint {

    public static void Short(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
