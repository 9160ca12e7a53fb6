/*
 * Carries a success flag, a message and a result, and reuses AboutMeInfo's nested ResultBean for
 * the result, so this answer and AboutMeInfo's share one result shape.
 */
package com.ralrarix.android.base.entity;

public class RulesInfo {

    private boolean success;
    private String msg;
    private AboutMeInfo.ResultBean result;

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

    public AboutMeInfo.ResultBean getResult() {
        return result;
    }

    public void setResult(AboutMeInfo.ResultBean result) {
        this.result = result;
    }
}
