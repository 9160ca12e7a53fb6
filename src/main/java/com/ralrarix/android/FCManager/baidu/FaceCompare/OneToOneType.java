/*
 * Result states passed to the face comparison and registration callbacks of OneToOneUtil.
 */
package com.ralrarix.android.FCManager.baidu.FaceCompare;

public enum OneToOneType {
    INIT,
    LEFT,
    RIGHT,
    SUCCESS,
    CHONGMING
}
