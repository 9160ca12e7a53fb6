/**
 * Stand-in for the Kaer NFC ID-card reader (com.kaer.sdk.nfc). The card is read from the tag intent
 * (NfcAdapter.EXTRA_TAG must be present); reading needs the decoding server link (connectServer).
 */
package com.kaer.sdk.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.kaer.sdk.IDCardItem;
import com.kaer.sdk.ReadClient;
import com.kaer.sdk.utils.CardCode;

public class NfcReadClient extends ReadClient {
    private static final NfcReadClient INSTANCE = new NfcReadClient();

    public static NfcReadClient getInstance() {
        return INSTANCE;
    }

    /** True when the device has NFC and it is switched on. */
    public boolean checkNfcEnable(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /** Blocks; call it off the main thread with the intent that delivered the tag. */
    public IDCardItem readCardWithIntent(Intent intent) {
        if (intent == null || intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) == null) {
            return new IDCardItem(CardCode.NO_CARD);
        }
        return readCard(true);
    }
}
