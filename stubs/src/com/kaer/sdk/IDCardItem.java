/** Stand-in for the Kaer reader SDK (com.kaer.sdk): the result of one ID-card read. */
package com.kaer.sdk;

import android.graphics.Bitmap;

public class IDCardItem {
    /** 1 = read OK, any other value is a {@link com.kaer.sdk.utils.CardCode} error. */
    public int retCode;
    public String partyName, gender, nation, bornDay, certNumber, certAddress, certOrg, effDate, expDate;
    /** The photo as stored on the card (here: the JPEG bytes). */
    public byte[] picData;
    public Bitmap picBitmap;

    public IDCardItem(int retCode) {
        this.retCode = retCode;
    }
}
