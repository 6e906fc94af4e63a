// Stands in for the Baidu map SDK class of this name: a labelled place of the base map. The
// stand-in map draws no base-map labels, so a tap never hits one.
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
