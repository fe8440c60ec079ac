// Stand-in for the Baidu map SDK class LocationClient.
// The device position is the first place of the system property baidu.location, a list of places
// "lat,lng,city,district,street,number" separated by ";" (GeoCoder knows them all); unset, a report is null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private int scanSpan;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			listener.onReceiveLocation(position());
			if (scanSpan >= 1000) {
				handler.postDelayed(this, scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private static BDLocation position() {
		String[] place = System.getProperty("baidu.location", "").split(";")[0].split(",");
		try {
			return new BDLocation(Double.parseDouble(place[0]), Double.parseDouble(place[1]));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
