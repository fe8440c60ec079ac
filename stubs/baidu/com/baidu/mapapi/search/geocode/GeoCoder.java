// Stand-in for the Baidu map SDK class GeoCoder.
// It knows the places of the system property baidu.location (see LocationClient): city plus address
// (district+street+number or street+number) gives a place's position; a position within 0.001 degree gives its address.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		// Matches only entries of the baidu.location property instead of querying Baidu's online
		// geocoding service, so any other address gives RESULT_NOT_FOUND; when several entries
		// match, the last one wins.
		for (String[] p : places()) {
			if (p[2].equals(option.city)
					&& (option.address.equals(p[3] + p[4] + p[5]) || option.address.equals(p[4] + p[5]))) {
				result.location = new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
				result.error = SearchResult.ERRORNO.NO_ERROR;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		for (String[] p : places()) {
			if (Math.abs(Double.parseDouble(p[0]) - option.location.latitude) < 0.001
					&& Math.abs(Double.parseDouble(p[1]) - option.location.longitude) < 0.001) {
				result.detail.city = p[2];
				result.detail.district = p[3];
				result.detail.street = p[4];
				result.detail.streetNumber = p[5];
				result.error = SearchResult.ERRORNO.NO_ERROR;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static List<String[]> places() {
		List<String[]> places = new ArrayList<String[]>();
		for (String entry : System.getProperty("baidu.location", "").split(";")) {
			if (entry.split(",").length == 6) {
				places.add(entry.split(","));
			}
		}
		return places;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
