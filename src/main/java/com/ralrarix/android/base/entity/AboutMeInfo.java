/*
 * Holds a reply of the form {result:{content}}; getResult returns null when result was never set.
 */
package com.ralrarix.android.base.entity;

public class AboutMeInfo {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
