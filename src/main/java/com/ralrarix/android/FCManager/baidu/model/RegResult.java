package com.ralrarix.android.FCManager.baidu.model;

/** The face cloud's answer, as JSON text. */
public class RegResult {
    private final String jsonRes;

    public RegResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
