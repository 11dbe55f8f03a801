// Stand-in for the Baidu search SDK (not served here): a forward geocode answer (never produced).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
