/*
 * Holds a reply of the form {code, result:[...]} that lists regions flat, each with id, parentId,
 * name and type strings.
 */
package com.ralrarix.android.base.entity;

import java.util.List;

public class CountryInfo {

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

    /** A region; type "2" province, "3" city, "4" district. The picker shows toString(). */
    public static class ResultBean {

        /**
         * All four fields are strings, so ids and types must be compared with equals, as in
         * "2".equals(getType()), not with == and not as numbers.
         */
        private String id;
        private String parentId;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Returns name unchanged, so a row whose name was never set shows as null in the
            // picker.
            return name;
        }
    }
}
