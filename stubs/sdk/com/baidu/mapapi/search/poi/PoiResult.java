// Stand-in for the Baidu place search result (com.baidu.mapapi.search.poi.PoiResult).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Unlike the SDK's result, this one carries no error field.
 */
public class PoiResult {
    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    /** The places found, nearest first; null when none was found (as in the SDK). */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
