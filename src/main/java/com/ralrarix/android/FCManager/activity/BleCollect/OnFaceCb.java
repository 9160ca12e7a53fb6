/*
 * Empty callback type; HWHelper and OnLineHelper each keep one in faceCb.
 */
package com.ralrarix.android.FCManager.activity.BleCollect;

public interface OnFaceCb {
}
