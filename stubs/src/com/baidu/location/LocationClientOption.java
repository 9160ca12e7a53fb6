/** Stand-in for the Baidu location SDK (com.baidu.location): the options of a LocationClient. */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean onceLocation;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The fix is passed on as the host gives it; the coordinate type is only kept. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms the SDK locates once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    boolean once() {
        return onceLocation || scanSpan < 1000;
    }
}
