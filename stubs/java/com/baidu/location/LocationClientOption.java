// Stands in for the Baidu location SDK class of this name. The stand-in device has one fix, the
// same by GPS or network, in bd09ll, so only isNeedAddress changes what a LocationClient reports.
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;
	boolean openGps;
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public enum LocationMode {
		Hight_Accuracy
	}
}
