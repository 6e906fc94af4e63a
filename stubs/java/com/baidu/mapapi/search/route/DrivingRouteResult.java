// Stands in for the Baidu search SDK class of this name: the route lines found, or
// RESULT_NOT_FOUND and none when a route point is unknown.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> routeLines;

	DrivingRouteResult(List<DrivingRouteLine> routeLines) {
		this.routeLines = routeLines;
		error = routeLines == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
