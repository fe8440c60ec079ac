// Stand-in for the Baidu map SDK class BaiduMap: overlays are not drawn; the info window's view sits in the map view.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BaiduMap {
	private final MapView mapView;
	private View infoWindow;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	/**
	 * Does nothing here, while the SDK moves the map to the new status.
	 */
	public void setMapStatus(MapStatusUpdate update) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		return options.create();
	}

	public void clear() {
		mapView.removeView(infoWindow);
		infoWindow = null;
	}

	public void showInfoWindow(final InfoWindow window) {
		clear();
		infoWindow = window.bitmap.view;
		infoWindow.setTranslationY(window.yOffset);
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.listener.onInfoWindowClick();
			}
		});
		mapView.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
