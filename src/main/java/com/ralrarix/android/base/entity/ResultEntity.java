package com.ralrarix.android.base.entity;

/**
 * The plain answer {code, msg, success, result}; result is the new record's id where there is one.
 */
public class ResultEntity {

    private int code;
    private String msg;
    private boolean success;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
