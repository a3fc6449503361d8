// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.poi): the answer to a detail search. The app
// never asks for one, so this stand-in has no content and PoiSearch never sends it.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
