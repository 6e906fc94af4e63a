// Stands in for the Baidu map SDK interface of this name.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	/** type is MKOfflineMap.TYPE_DOWNLOAD_UPDATE with the city id as state while a download runs. */
	void onGetOfflineMapState(int type, int state);
}
