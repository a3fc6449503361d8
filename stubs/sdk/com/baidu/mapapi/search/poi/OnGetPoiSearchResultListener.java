// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): the callback PoiSearch answers on the
// main thread.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
