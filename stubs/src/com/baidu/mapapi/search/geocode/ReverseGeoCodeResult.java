/** Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): the address found for a point. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(String address, ERRORNO error) {
        this.address = address;
        this.error = error;
    }

    /** Null when error is not NO_ERROR. */
    public String getAddress() {
        return address;
    }
}
