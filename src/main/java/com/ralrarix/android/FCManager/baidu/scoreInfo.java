package com.ralrarix.android.FCManager.baidu;

/** Answer of the face compare (Gson): {"result":{"score":..}}. */
public class scoreInfo {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private double score;

        public double getScore() {
            return score;
        }
    }
}
