package com.ralrarix.android.base.nfc;

import android.content.Intent;

/**
 * An NFC ID-card reader bound to a screen, which forwards its lifecycle and new intents.
 */
public interface NFCHelper {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void setOnAsyncTaskCb(OnReadCardCb cb);
}
