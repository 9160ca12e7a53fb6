/*
 * Response envelope holding a numeric code, a message and one Config record of five int settings.
 * The class only stores values; it assigns no meaning to any setting.
 */
package com.ralrarix.android.base.entity;

public class UserConfigEntity {

    /**
     * Package-private, so code in this package can read or write these fields without the
     * accessors.
     */
    int code;
    String msg;
    Config result;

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

    public Config getResult() {
        return result;
    }

    public void setResult(Config result) {
        this.result = result;
    }

    /**
     * Static, so a Config can exist without an enclosing UserConfigEntity.
     */
    public static class Config {

        /**
         * Each setting is a primitive int, so an unset value reads as 0 and cannot be told apart
         * from an explicit 0.
         */
        int userFunctionConfigId;
        int versionType;
        int collectType;
        int nfcType;
        int faceType;

        public int getUserFunctionConfigId() {
            return userFunctionConfigId;
        }

        public void setUserFunctionConfigId(int userFunctionConfigId) {
            this.userFunctionConfigId = userFunctionConfigId;
        }

        public int getVersionType() {
            return versionType;
        }

        public void setVersionType(int versionType) {
            this.versionType = versionType;
        }

        public int getCollectType() {
            return collectType;
        }

        public void setCollectType(int collectType) {
            this.collectType = collectType;
        }

        public int getNfcType() {
            return nfcType;
        }

        public void setNfcType(int nfcType) {
            this.nfcType = nfcType;
        }

        public int getFaceType() {
            return faceType;
        }

        public void setFaceType(int faceType) {
            this.faceType = faceType;
        }
    }
}
