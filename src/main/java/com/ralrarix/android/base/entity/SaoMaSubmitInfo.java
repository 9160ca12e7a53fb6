/*
 * Carries only a success flag and a message; success stays false and msg stays null until the
 * setters run.
 */
package com.ralrarix.android.base.entity;

public class SaoMaSubmitInfo {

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
