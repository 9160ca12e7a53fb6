/*
 * Holds a reply of the form {code, result:[...]} whose rows pair an int id with a tmName string.
 */
package com.ralrarix.android.base.entity;

import java.util.List;

public class DialogInfo1 {

    private int code;
    private List<ResultBean> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * id is an int, so a row without an id reads 0.
         */
        private int id;
        /**
         * tmName is the row's only text and stays null until it is set.
         */
        private String tmName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTmName() {
            return tmName;
        }

        public void setTmName(String tmName) {
            this.tmName = tmName;
        }
    }
}
