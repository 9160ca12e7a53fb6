/**
 * Stand-in for the cw NFC ID-card reader SDK (com.cw.netnfcreadidcardlib): device registration at the maker's
 * licence server. The licence check stays in force: this server always refuses, answering error 118
 * (registration at the business server failed).
 */
package com.cw.netnfcreadidcardlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cw.netnfcreadidcardlib.Interface.RegisterListener;

public class RegisterAPI {
    static final int REGISTER_REFUSED = 118;
    private final RegisterListener listener;

    public RegisterAPI(RegisterListener listener) {
        this.listener = listener;
    }

    public void registerDevice(Context context, String licenceKey) {
        new Handler(Looper.getMainLooper()).post(() -> listener.error(REGISTER_REFUSED));
    }
}
