// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
