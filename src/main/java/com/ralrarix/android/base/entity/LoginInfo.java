/*
 * Holds the login reply: a numeric code, a message, a success flag and a result describing the
 * signed-in user. ResultBean keeps the user's ids and names, department data, a config string and
 * an electronic flag, and it nests a UserBean.
 */
package com.ralrarix.android.base.entity;

public class LoginInfo {

    /**
     * When the reply leaves them out, code reads 0, success reads false and msg stays null.
     */
    private int code;
    private String msg;
    private boolean success;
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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns null when the reply carries no result, so check it before reading any user field.
     */
    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /** The logged-in user; stored whole as JSON (pref "app"). */
    public static class ResultBean {

        /**
         * userId and deptId are ints, so an absent value reads 0 and looks the same as a real 0.
         */
        private int userId;
        private String username;
        private String realname;
        private String avatar;
        private int deptId;
        private String deptName;
        /** 3 = bound to its own project. */
        private int deptType;
        /** Four digits: version, collect, NFC and face type. */
        private String config;
        /**
         * A primitive boolean, so it defaults to false; isOpenElectronic is its getter.
         */
        private boolean openElectronic;
        private UserBean user;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getRealname() {
            return realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getDeptId() {
            return deptId;
        }

        public void setDeptId(int deptId) {
            this.deptId = deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public int getDeptType() {
            return deptType;
        }

        public void setDeptType(int deptType) {
            this.deptType = deptType;
        }

        /**
         * config is kept as text, so a value with leading zeros such as "0110" keeps all four
         * digits; an int would drop them.
         */
        public String getConfig() {
            return config;
        }

        public void setConfig(String config) {
            this.config = config;
        }

        public boolean isOpenElectronic() {
            return openElectronic;
        }

        public void setOpenElectronic(boolean openElectronic) {
            this.openElectronic = openElectronic;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /** The account record; the app only checks that it is present. */
    public static class UserBean {
    }
}
