// Stands in for the Baidu search SDK class of this name: a place found by a search. The stand-in
// table has no phone numbers, post codes or uids, so those stay null.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public String postCode;
	public String uid;
	public LatLng location;
}
