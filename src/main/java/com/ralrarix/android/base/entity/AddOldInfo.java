/*
 * Holds a reply of the form {code, result:[...]}: a numeric code plus a list of people, each with
 * an id card number, a name and two picture strings.
 */
package com.ralrarix.android.base.entity;

import java.util.List;

public class AddOldInfo {

    /**
     * An int, so it reads 0 until it is set.
     */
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
         * All four row fields are strings and stay null when they are not set.
         */
        private String idCardNum;
        private String name;
        /**
         * idcardPicture and collectPicture are two separate values; nothing here converts or
         * checks either one.
         */
        private String idcardPicture;
        private String collectPicture;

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

        public String getIdcardPicture() {
            return idcardPicture;
        }

        public void setIdcardPicture(String idcardPicture) {
            this.idcardPicture = idcardPicture;
        }

        public String getCollectPicture() {
            return collectPicture;
        }

        public void setCollectPicture(String collectPicture) {
            this.collectPicture = collectPicture;
        }
    }
}
