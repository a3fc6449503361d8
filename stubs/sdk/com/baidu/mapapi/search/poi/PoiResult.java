// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): the places one nearby search found;
// getAllPoi() is null when there are none, as the map SDK gives it.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * No error field, unlike the map SDK's result.
 */
public class PoiResult {

    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi == null || allPoi.isEmpty() ? null : allPoi;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
