// Stand-in for the Baidu map SDK class MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate();
	}
}
