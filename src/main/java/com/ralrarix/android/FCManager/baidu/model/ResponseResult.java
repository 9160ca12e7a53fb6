package com.ralrarix.android.FCManager.baidu.model;

/** The face cloud's answer, as JSON text. */
public class ResponseResult {
    private final String jsonRes;

    public ResponseResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
