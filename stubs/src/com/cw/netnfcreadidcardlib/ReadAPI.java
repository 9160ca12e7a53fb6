/**
 * Stand-in for the cw NFC ID-card reader SDK (com.cw.netnfcreadidcardlib): reads a card from an NFC tag
 * intent. No licence is ever granted (RegisterAPI always refuses), so every read ends in error -4
 * (device not authorised) and no card data is given out.
 */
package com.cw.netnfcreadidcardlib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cw.netnfcreadidcardlib.Interface.ReadListener;
import com.cw.netnfcreadidcardlib.NFC.NFCConn;

public class ReadAPI {
    static final int NOT_AUTHORISED = -4;
    private final ReadListener listener;

    public ReadAPI(Context context, int baseRawId, int licenseRawId, String rootPath, ReadListener listener, NFCConn conn) {
        this.listener = listener;
    }

    public void read(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> listener.error(NOT_AUTHORISED));
    }
}
