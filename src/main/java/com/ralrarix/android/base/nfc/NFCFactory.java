package com.ralrarix.android.base.nfc;

import android.app.Activity;

public class NFCFactory {

    /** nfcType 2: the cw reader (KMSNfcHelper); any other: the Kaer reader. */
    public static NFCHelper getNfcHelper(Activity activity, int nfcType) {
        if (nfcType == 2) {
            return new KMSNfcHelper(activity);
        }
        return new KaerNfcHelper(activity);
    }
}
