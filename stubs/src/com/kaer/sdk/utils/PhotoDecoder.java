/** Stand-in for the Kaer reader SDK (com.kaer.sdk.utils): turns the card's photo data into a picture (here JPEG, via BitmapFactory). */
package com.kaer.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoDecoder {
    public Bitmap getDecodedPicData(byte[] picData) {
        return picData == null ? null : BitmapFactory.decodeByteArray(picData, 0, picData.length);
    }
}
