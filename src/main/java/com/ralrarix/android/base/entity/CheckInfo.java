/*
 * Holds a reply of the form {success, result:{versionNumber, updateFLag, url}}; isForce turns the
 * flag string into a boolean.
 */
package com.ralrarix.android.base.entity;

public class CheckInfo {

    private boolean success;
    private ResultBean result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Kept as a string, so any comparison with another version is left to the caller.
         */
        private String versionNumber;
        private String updateFLag;
        private String url;

        public String getVersionNumber() {
            return versionNumber;
        }

        public void setVersionNumber(String versionNumber) {
            this.versionNumber = versionNumber;
        }

        /** "1" = the update is forced. */
        public String getUpdateFLag() {
            return updateFLag;
        }

        public void setUpdateFLag(String updateFLag) {
            this.updateFLag = updateFLag;
        }

        /**
         * Comparing from the literal's side means a null updateFLag gives false instead of
         * throwing; "0" or "2" also give false.
         */
        public boolean isForce() {
            return "1".equals(updateFLag);
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
