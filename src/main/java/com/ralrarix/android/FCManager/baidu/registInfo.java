package com.ralrarix.android.FCManager.baidu;

/** Answer of the face register (Gson): {"result":{"face_token":..}}; a null result means not registered. */
public class registInfo {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
    }
}
