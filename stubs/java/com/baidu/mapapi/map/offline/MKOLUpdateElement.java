// Stands in for the Baidu map SDK class of this name: the download of one city's offline map;
// ratio is the percentage done, size the bytes of the whole map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int size;
	public int ratio;
	public int status;
	/** The MKOfflineMap whose handler advances this download while it runs. */
	MKOfflineMap runner;
}
