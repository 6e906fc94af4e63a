// Stands in for the Baidu map SDK class of this name: a city (or a province with its cities) whose
// offline map can be downloaded; size in bytes.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size;
	public ArrayList<MKOLSearchRecord> childCities;
}
