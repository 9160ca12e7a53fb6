package com.ralrarix.android.FCManager.baidu.exception;

/** An error of the face cloud (its error_code and error_msg) or of the network (NETWORK_ERROR). */
public class FaceError extends Exception {
    public static final int NETWORK_ERROR = 10000;

    private final int errorCode;
    private final String errorMessage;

    public FaceError(int errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
