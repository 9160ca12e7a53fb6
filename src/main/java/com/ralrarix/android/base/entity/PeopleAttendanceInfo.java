/*
 * Maps a paged attendance reply onto nested beans. The top level gives code and msg, ResultBean
 * gives totalPage and the rows of one page, and each ListInfo pairs a Worker with that worker's
 * SignRecord list. Reading a page means walking getResult().getResult(), then calling getWorker()
 * and getCheckInfo() on each row.
 */
package com.ralrarix.android.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * {code, msg, result:{totalPage, result:[{worker:{..}, checkInfo:[{checkType, checkTime}]}]}}.
 */
public class PeopleAttendanceInfo {

    private int code;
    private String msg;
    private ResultBean result;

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

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * An int, so a reply without totalPage reads 0 pages.
         */
        private int totalPage;
        /**
         * Reuses the name result one level down, so the outer and inner getResult() return
         * different types: ResultBean and ArrayList<ListInfo>.
         */
        private ArrayList<ListInfo> result;

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public ArrayList<ListInfo> getResult() {
            return result;
        }

        public void setResult(ArrayList<ListInfo> result) {
            this.result = result;
        }
    }

    public static class ListInfo {

        private Worker worker;
        /**
         * A list, so one worker row can carry any number of sign records; it is null when the
         * reply leaves it out.
         */
        private List<SignRecord> checkInfo;

        public Worker getWorker() {
            return worker;
        }

        public void setWorker(Worker worker) {
            this.worker = worker;
        }

        public List<SignRecord> getCheckInfo() {
            return checkInfo;
        }

        public void setCheckInfo(List<SignRecord> checkInfo) {
            this.checkInfo = checkInfo;
        }
    }

    public static class Worker {

        private String idcardPicture;
        private String name;
        /**
         * status is Worker's only int and reads 0 when absent; the other fields are strings that
         * stay null.
         */
        private int status;
        private String idCardNum;
        private String tmName;
        private String wnName;

        public String getIdcardPicture() {
            return idcardPicture;
        }

        public void setIdcardPicture(String idcardPicture) {
            this.idcardPicture = idcardPicture;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getIdCardNum() {
            return idCardNum;
        }

        public void setIdCardNum(String idCardNum) {
            this.idCardNum = idCardNum;
        }

        public String getTmName() {
            return tmName;
        }

        public void setTmName(String tmName) {
            this.tmName = tmName;
        }

        public String getWnName() {
            return wnName;
        }

        public void setWnName(String wnName) {
            this.wnName = wnName;
        }
    }

    /**
     * checkType is a string, so test it with "1".equals(getCheckType()); == on strings would
     * compare references, not text.
     */
    public static class SignRecord {

        /** "1" = enter. */
        private String checkType;
        /**
         * A long, so values beyond the int range still fit; it reads 0 when absent.
         */
        private long checkTime;

        public String getCheckType() {
            return checkType;
        }

        public void setCheckType(String checkType) {
            this.checkType = checkType;
        }

        public long getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(long checkTime) {
            this.checkTime = checkTime;
        }
    }
}
