package com.ralrarix.android.base.base;

/**
 * The answer to CHECK_ADDRESS: {success, msg}; success = the point lies in the project's sign area.
 */
public class LocationModel {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
