package com.ralrarix.android.base.entity;

/**
 * A collection or sign sent to the server and not yet answered, kept on the device.
 */
public class QueryInfoEntity {

    /** The id the server gave the upload (its randomNumber in QUERY_RESULT). */
    private String uuid;
    /** The server's answer; 101 = still being handled. */
    private int status;
    private String msg;
    private String name;
    private String path;
    private String phone;
    /** 1 = enter, 2 = out. */
    private int checkType;
    private long createTime;
    private double score;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
