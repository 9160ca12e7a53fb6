/*
 * Parsed into code, msg and a list of worker rows whose fields are all strings; its simple name
 * matches ProjectClassInfo.ProjectInfo, so a file that uses both must qualify one of them.
 */
package com.ralrarix.android.base.entity;

import java.util.List;

/**
 * The project's collected workers (OFF_CAIJI_TONGBU): {code, msg, result:[{idCardNum, name, time}]}.
 */
public class ProjectInfo {

    /**
     * When the reply leaves them out, code reads 0, msg stays null and result is null rather than
     * empty.
     */
    private int code;
    private String msg;
    private List<ResultBean> result;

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

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        private String idCardNum;
        private String name;
        /**
         * time is kept as the received text; nothing here parses it into a date or a number.
         */
        private String time;

        public String getIdCardNum() {
            return idCardNum;
        }

        public void setIdCardNum(String idCardNum) {
            this.idCardNum = idCardNum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
