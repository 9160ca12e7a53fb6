/*
 * Target of a JSON answer holding a numeric code, a message and a list of people. The implicit
 * no-argument constructors and the setters let fastjson, as JsonCallback uses it, fill every field
 * by its key name; keys that are missing leave fields at their defaults.
 */
package com.ralrarix.android.FCManager.hanwang.model;

import java.util.List;

/** OFF_CAIJI_TONGBU answer: the project's registered people with their engine features (Base64). */
public class ProjectInfo {
    /**
     * 0 when the JSON has no code key.
     */
    private int code;
    private String msg;
    /**
     * null, not an empty list, when the answer has no result array, so check before iterating.
     */
    private List<Person> result;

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

    public List<Person> getResult() {
        return result;
    }

    public void setResult(List<Person> result) {
        this.result = result;
    }

    /**
     * Static, so it can be created by reflection without an enclosing ProjectInfo instance.
     */
    public static class Person {
        private String name;
        private String idCardNum;
        private String time;
        private String characteristics;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIdCardNum() {
            return idCardNum;
        }

        public void setIdCardNum(String idCardNum) {
            this.idCardNum = idCardNum;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCharacteristics() {
            return characteristics;
        }

        public void setCharacteristics(String characteristics) {
            this.characteristics = characteristics;
        }
    }
}
