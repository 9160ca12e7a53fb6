/*
 * Maps the sign-area reply onto nested beans: ResultBean holds the open flag and a list of
 * polygons, each LngLatArray holds an ordered point list, and each LngLat holds one latitude and
 * one longitude.
 */
package com.ralrarix.android.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign area of a project: {success, result:{open, lng:[{path:[{lat, lng}]}]}}.
 */
public class LocationInfo {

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
         * An int, so a reply without open reads 0.
         */
        private int open;
        /**
         * Holds the polygons, one LngLatArray each, so one project can have more than one area.
         */
        private ArrayList<LngLatArray> lng;

        /** 1 = draw the area. */
        public int getOpen() {
            return open;
        }

        public void setOpen(int open) {
            this.open = open;
        }

        public ArrayList<LngLatArray> getLng() {
            return lng;
        }

        public void setLng(ArrayList<LngLatArray> lng) {
            this.lng = lng;
        }
    }

    /** One polygon. */
    public static class LngLatArray {

        /**
         * The points stay in the order they were received.
         */
        private List<LngLat> path;

        public List<LngLat> getPath() {
            return path;
        }

        public void setPath(List<LngLat> path) {
            this.path = path;
        }
    }

    public static class LngLat {

        /**
         * Primitive doubles, so a missing coordinate reads 0.0 rather than null.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
