// Stand-in for the Baidu map SDK class InfoWindow.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmap;
	final int yOffset;
	final OnInfoWindowClickListener listener;

	/**
	 * The position is ignored here, whereas Baidu's InfoWindow anchors the window at it.
	 */
	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmap = bitmap;
		this.yOffset = yOffset;
		this.listener = listener;
	}
}
