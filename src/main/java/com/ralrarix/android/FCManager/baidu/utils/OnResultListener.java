package com.ralrarix.android.FCManager.baidu.utils;

import com.ralrarix.android.FCManager.baidu.exception.FaceError;

/** Answer of an APIService call, delivered on the main thread. */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceError error);
}
