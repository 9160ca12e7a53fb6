/** Stand-in for the Baidu map SDK (com.baidu.mapapi.map): an overlay placed on the map. */
package com.baidu.mapapi.map;

public class Overlay {
    private final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    /** The options the overlay was made from. */
    public OverlayOptions getOptions() {
        return options;
    }
}
