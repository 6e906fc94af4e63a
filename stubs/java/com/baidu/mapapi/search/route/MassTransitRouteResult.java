// Stands in for the Baidu search SDK class of this name. The app asks for driving routes only,
// so the stand-in never makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
