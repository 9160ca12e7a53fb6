/*
 * Holds a reply of the form {code, result:[...]} whose rows carry an int id, a name and a checked
 * flag.
 */
package com.ralrarix.android.base.entity;

import java.io.Serializable;
import java.util.List;

public class DialogInfo {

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

    /**
     * Only the row type is Serializable, so single rows can go through Java serialization, while
     * DialogInfo itself cannot.
     */
    public static class ResultBean implements Serializable {

        private int id;
        private String name;
        private boolean checked;

        /**
         * The empty constructor lets reflection-based parsers create a row and fill it through the
         * setters.
         */
        public ResultBean() {
        }

        public ResultBean(int id, String name, boolean checked) {
            this.id = id;
            this.name = name;
            this.checked = checked;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
