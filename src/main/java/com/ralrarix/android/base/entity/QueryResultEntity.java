/*
 * Holds a paged query answer as three nested plain beans: the outer object carries the status
 * code, ResultBean carries the page count and the row list, and each ResultEntity is one row. It
 * has no logic. Every field keeps its Java default (0, 0.0, false or null) until its setter runs,
 * so callers must not assume a row or a list is present.
 */
package com.ralrarix.android.base.entity;

import java.util.List;

/**
 * {code, result:{totalPage, result:[{randomNumber, answer, msg, name, score, createTime,
 * collectPicture, checkType, phone}]}}.
 */
public class QueryResultEntity {

    private int code;
    /**
     * Null until setResult runs, so callers check it before reading the page count or the rows.
     */
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private int totalPage;
        /**
         * May be null when no list was set, and totalPage then stays 0; check it before iterating.
         */
        private List<ResultEntity> result;

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public List<ResultEntity> getResult() {
            return result;
        }

        public void setResult(List<ResultEntity> result) {
            this.result = result;
        }
    }

    /**
     * This nested class shares its simple name with the top-level entity.ResultEntity, so code
     * that uses both must refer to this one as QueryResultEntity.ResultEntity.
     */
    public static class ResultEntity {

        private String randomNumber;
        private int answer;
        private String msg;
        private String name;
        /**
         * A double, so fractional scores keep their decimals.
         */
        private double score;
        /**
         * A long, so values wider than an int, such as millisecond timestamps, fit without
         * overflow.
         */
        private long createTime;
        private String collectPicture;
        private int checkType;
        private String phone;

        public String getRandomNumber() {
            return randomNumber;
        }

        public void setRandomNumber(String randomNumber) {
            this.randomNumber = randomNumber;
        }

        public int getAnswer() {
            return answer;
        }

        public void setAnswer(int answer) {
            this.answer = answer;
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

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        /**
         * The getter is named getCreateTIme as it stands, so callers must use that exact spelling.
         */
        public long getCreateTIme() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getCollectPicture() {
            return collectPicture;
        }

        public void setCollectPicture(String collectPicture) {
            this.collectPicture = collectPicture;
        }

        public int getCheckType() {
            return checkType;
        }

        public void setCheckType(int checkType) {
            this.checkType = checkType;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
