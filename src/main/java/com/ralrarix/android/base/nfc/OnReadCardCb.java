package com.ralrarix.android.base.nfc;

import com.cw.netnfcreadidcardlib.Bean.IdCardInfo;
import com.kaer.sdk.IDCardItem;

/**
 * Reports a card read: the Kaer reader through onPostExecute, the cw reader through readSuccess.
 */
public interface OnReadCardCb {

    void onPreExecute();

    /** Never null; retCode 1 = read. */
    void onPostExecute(IDCardItem item);

    void updateProgress(int progress);

    void onConnectChange(int tag);

    void readSuccess(IdCardInfo info);
}
