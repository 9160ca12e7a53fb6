/*
 * The host screen must forward onResume, onPause, onDestroy and onNewIntent, and must call
 * setOnAsyncTaskCb before a card is tapped, or the tag is ignored. Connecting to the server starts
 * in the constructor, and nothing here waits for that connection before a read. The volatile
 * reading flag is set on the main thread when a read starts and cleared in the UI-thread post, so
 * a second tap cannot start a read while one is still running.
 */
package com.ralrarix.android.base.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;

import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.OnClientCallback;
import com.kaer.sdk.nfc.NfcReadClient;
import com.ralrarix.android.base.base.BaseActivity;
import com.ralrarix.android.base.base.Utils;

/**
 * Reads ID cards with the Kaer NFC client: the screen gets tag intents by foreground dispatch, the
 * card is read off the main thread through the Kaer decode server (settings from Utils), and the
 * result is reported on the main thread.
 */
public class KaerNfcHelper implements NFCHelper, OnClientCallback {

    private final Activity activity;
    private final NfcReadClient client = NfcReadClient.getInstance();
    private final NfcAdapter adapter;
    private final PendingIntent pendingIntent;
    private OnReadCardCb cardCb;
    private volatile boolean reading;

    public KaerNfcHelper(final Activity activity) {
        this.activity = activity;
        // Null on devices without NFC; onResume and onPause check it before use.
        adapter = NfcAdapter.getDefaultAdapter(activity);
        // FLAG_ACTIVITY_SINGLE_TOP makes a tag intent reach the running screen through onNewIntent
        // instead of starting a new copy of the screen.
        pendingIntent = PendingIntent.getActivity(activity, 0,
                new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        client.setClientCallback(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connection runs on its own thread to keep network work off the main thread;
                // the password is hashed with BaseActivity.getMD5 over its default-charset bytes
                // before it is sent.
                client.connectServer(activity, Utils.getUrl(activity), Utils.getAccount(activity),
                        BaseActivity.getMD5(Utils.getPassword(activity).getBytes()));
            }
        }).start();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            // Foreground dispatch may only be enabled while the screen is resumed, and onPause
            // turns it off, so tags are caught only between those two calls.
            adapter.enableForegroundDispatch(activity, pendingIntent,
                    new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                    new String[][]{new String[]{NfcB.class.getName()}});
        }
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Ends the server connection that the constructor opened.
        client.disconnectServer();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Skips intents of any other action, taps that arrive while a read is in progress, and
        // every tap when no callback is set.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || reading || cardCb == null) {
            return;
        }
        // The flag is set before the worker thread starts, so a tap delivered right after this one
        // is already rejected.
        reading = true;
        cardCb.onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IDCardItem read = client.readCardWithIntent(intent);
                // A null read becomes IDCardItem(-1), so onPostExecute never gets null and sees a
                // failed read instead.
                final IDCardItem item = read != null ? read : new IDCardItem(-1);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread before the callback runs, so the callback can
                        // accept the next tap.
                        reading = false;
                        // The callback may have been replaced or cleared while the card was being
                        // read, so it is checked again here.
                        if (cardCb != null) {
                            cardCb.onPostExecute(item);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void setOnAsyncTaskCb(OnReadCardCb cb) {
        cardCb = cb;
    }

    @Override
    public void preExcute(long time) {
    }

    @Override
    public void updateProgress(int progress) {
        if (cardCb != null) {
            cardCb.updateProgress(progress);
        }
    }

    @Override
    public void onConnectChange(int tag) {
        if (cardCb != null) {
            cardCb.onConnectChange(tag);
        }
    }
}
