package com.ralrarix.android.FCManager.hanwang.FaceCompare;

/**
 * Outcome or failing side reported to the compare and register callbacks.
 */
public enum OneToOneType {

    INIT,//初始化
    LEFT,//左边特征值
    RIGHT,//右边特征值
    SUCCESS,//比对完成
    CHONGMING//有重名人
}
