// Stands in for the Baidu map SDK class of this name: the settings of a MapView made in code.
// The app sets none, so the map starts as a MapView from a layout does.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
