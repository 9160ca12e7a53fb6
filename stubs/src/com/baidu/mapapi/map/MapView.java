/** Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a plain view holding a BaiduMap (the map renderer is not rebuilt). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private Point zoomControlsPosition;
    private LogoPosition logoPosition;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void setZoomControlsPosition(Point point) {
        zoomControlsPosition = point;
    }

    public Point getZoomControlsPosition() {
        return zoomControlsPosition;
    }

    public void setLogoPosition(LogoPosition position) {
        logoPosition = position;
    }

    public LogoPosition getLogoPosition() {
        return logoPosition;
    }

    /** Nothing is drawn, so there is no rendering to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
