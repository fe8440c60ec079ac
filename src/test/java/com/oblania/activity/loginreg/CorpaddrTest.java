/*
 * Drives the company address picker opened from the server settings screen. The "baidu.location"
 * system property supplies the places the map can locate and geocode. The picked place comes back
 * to settings with result code 100, where its address is shown and its latitude saved.
 */
package com.oblania.activity.loginreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.oblania.activity.R;
import com.oblania.testsupport.AppTest;
import com.oblania.utils.getSharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CorpaddrTest extends AppTest {
	/**
	 * Clears the property after each test so that later tests do not see these places.
	 */
	@After
	public void clearPlaces() {
		System.clearProperty("baidu.location");
	}

	/** L5: the map locates the device, then geocodes a typed address; its info window returns the place. */
	@Test
	public void locatesAndGeocodesThenReturnsThePlace() {
		// Two places separated by ";", each with six comma fields: latitude, longitude, then four
		// address parts. The first is the located device; the second is the place the geocoder can
		// match.
		System.setProperty("baidu.location", "39.91507,116.40387,北京市,东城区,东长安街,1号;"
				+ "31.2397,121.4998,上海市,浦东新区,世纪大道,100号");
		Activity_serversetting setting = launch(Activity_serversetting.class, new Intent());
		setting.findViewById(R.id.get_addr).performClick();
		Intent request = nextStarted(setting);
		Activity_corpaddr corpaddr = launch(Activity_corpaddr.class, request);
		final MapView map = (MapView) corpaddr.findViewById(R.id.bmapView);
		waitFor(() -> map.getChildCount() == 1);
		// The located marker's text is the four address parts run together with no separators.
		assertEquals("北京市东城区东长安街1号", ((Button) map.getChildAt(0)).getText().toString());

		((EditText) corpaddr.findViewById(R.id.city)).setText("上海市");
		((EditText) corpaddr.findViewById(R.id.geocodekey)).setText("世纪大道1号");
		corpaddr.findViewById(R.id.geocode).performClick();
		// A key ending in "1号" matches no place, so a not-found toast appears and the marker is
		// removed.
		waitFor(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, map.getChildCount());

		((EditText) corpaddr.findViewById(R.id.geocodekey)).setText("世纪大道100号");
		corpaddr.findViewById(R.id.geocode).performClick();
		waitFor(() -> map.getChildCount() == 1);
		// Tapping the marker's info window ends the picker with code 100 and the place's latitude,
		// longitude and "city,key" address.
		map.getChildAt(0).performClick();
		assertTrue(corpaddr.isFinishing());
		ShadowActivity shadow = shadowOf(corpaddr);
		assertEquals(100, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals("31.2397", result.getStringExtra("latitude"));
		assertEquals("121.4998", result.getStringExtra("longitude"));
		assertEquals("上海市,世纪大道100号", result.getStringExtra("addr"));

		// Feeding that result back to settings shows the address with its comma dropped and stores
		// the latitude in shared preferences.
		shadowOf(setting).receiveResult(request, 100, result);
		assertEquals("上海市世纪大道100号", ((TextView) setting.findViewById(R.id.tv_corp_addr)).getText().toString());
		assertEquals("31.2397", getSharedPreferencesUtils.getInstance(setting).getString("latitude", ""));
	}
}
