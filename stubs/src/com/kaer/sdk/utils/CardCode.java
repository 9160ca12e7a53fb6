/** Stand-in for the Kaer reader SDK (com.kaer.sdk.utils): the reader's result codes and their texts. */
package com.kaer.sdk.utils;

public class CardCode {
    public static final int OK = 1;
    public static final int NO_CARD = 2;
    public static final int NO_READER = 3;
    public static final int READ_FAILED = 4;
    public static final int SERVER_ERROR = 7;

    public static String errorCodeDescription(int code) {
        switch (code) {
            case 0:
                return "服务器连接成功";
            case OK:
                return "读卡成功";
            case NO_CARD:
                return "未检测到身份证，请放好身份证";
            case NO_READER:
                return "读卡器未连接";
            case READ_FAILED:
                return "读卡失败，请重新放卡";
            case SERVER_ERROR:
                return "服务器未连接";
            default:
                return "未知错误：" + code;
        }
    }
}
