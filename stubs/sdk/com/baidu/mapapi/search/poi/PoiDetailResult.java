// Stand-in for the Baidu place detail result (com.baidu.mapapi.search.poi.PoiDetailResult);
// the stand-in search never produces one.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
