/** Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a filled polygon overlay. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;
    private int fillColor;
    private Stroke stroke;

    /** A polygon needs at least 3 points. */
    public PolygonOptions points(List<LatLng> points) {
        if (points == null || points.size() < 3) throw new IllegalArgumentException("a polygon needs at least 3 points");
        this.points = points;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public Stroke getStroke() {
        return stroke;
    }
}
