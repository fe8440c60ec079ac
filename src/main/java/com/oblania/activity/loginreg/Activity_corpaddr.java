/*
 * Lets the user fix a company location on a Baidu map and returns its coordinates and address to
 * the calling activity. onCreate sets up the map, a geocoder and a location client, then init
 * either forward-geocodes a saved city and codekey or starts periodic device location, whose fixes
 * are reverse-geocoded. Both geocode callbacks store the chosen point and address in the shared
 * fields latitude, longitude, addr and locationAddr, then call initMark. initMark draws a marker
 * with a tappable info window. Tapping it returns those fields with result code 100 and finishes.
 */
package com.oblania.activity.loginreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.oblania.activity.R;
import com.oblania.utils.getSharedPreferencesUtils;

@SuppressLint("ResourceAsColor")
public class Activity_corpaddr extends Activity implements
		OnGetGeoCoderResultListener {
	/**
	 * Text boxes for the city and the address keyword, read again in SearchButtonProcess and in
	 * onGetGeoCodeResult to build addr.
	 */
	private EditText editCity;
	private EditText editGeoCodeKey;
	/**
	 * latitude, longitude and addr are written by the geocode callbacks and the location listener,
	 * and read by initMark and later when the info window is tapped.
	 */
	private double latitude; // 纬度
	private double longitude; // 经度
	private String addr; // 详细地址

	/**
	 * Text shown on the info window button; the keyword after a forward geocode, the full address
	 * after a reverse geocode.
	 */
	private String locationAddr;

	private Marker mMarkerA;
	GeoCoder mSearch = null;
	BaiduMap mBaiduMap = null;
	// UI相关
	MapView mMapView = null;

	/**
	 * Holds the last searched city and codekey under the keys "city" and "codekey", so the next
	 * visit can search again without typing.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		sharedPreferences = getSharedPreferencesUtils.getInstance(this);
		String titleLable = "公司位置";
		setTitle(titleLable);
		mMapView = (MapView) findViewById(R.id.bmapView);// 获取地图控件引用
		mBaiduMap = mMapView.getMap();// 获取地图对象
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);// 初始化搜索模块

		// Must run before init, because init may call mLocationClient.start() and the client is
		// only created in locate.
		locate();

		// 初始化
		init();
	}

	public LocationClient mLocationClient;
	public BDLocationListener myListener;
	private BitmapDescriptor iconGeo;

	private void locate() {
		// 定位
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，设置定位模式，默认高精度
		// LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；

		option.setCoorType("bd09ll");// 可选，设置返回经纬度坐标类型，默认gcj02
		// gcj02：国测局坐标；
		// bd09ll：百度经纬度坐标；
		// bd09：百度墨卡托坐标；
		option.setScanSpan(5000);// 可选，设置发起定位请求的间隔，int类型，单位ms
		// 如果设置为0，则代表单次定位，即仅定位一次，默认为0

		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setNeedDeviceDirect(true);// 显示方向信息
		mLocationClient.setLocOption(option);

		// 我的定位
		mBaiduMap.setMyLocationEnabled(true);
		iconGeo = BitmapDescriptorFactory.fromResource(R.drawable.n_addr);
		// NORMAL mode with the n_addr icon applies only until the first fix, when the listener
		// switches to FOLLOWING with a default icon.
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, iconGeo);
		mBaiduMap.setMyLocationConfigeration(config);

	}

	private void init() {
		editCity = (EditText) findViewById(R.id.city);
		editGeoCodeKey = (EditText) findViewById(R.id.geocodekey);

		String city = sharedPreferences.getString("city", "");
		String codekey = sharedPreferences.getString("codekey", "");

		editCity.setText(city);
		editGeoCodeKey.setText(codekey);

		// Either value empty means there is nothing to search, so the device location is used; for
		// example a saved city with an empty codekey still starts locating.
		if (TextUtils.isEmpty(city) || TextUtils.isEmpty(codekey)) {
			mLocationClient.start();
		} else {
			mSearch.geocode(new GeoCodeOption().city(city).address(codekey));
		}

	}

	/**
	 * 发起查询
	 * 
	 * @param v
	 */
	public void SearchButtonProcess(View v) {
		if (v.getId() == R.id.geocode) {
			// Stopping periodic location first keeps later fixes from reverse-geocoding and
			// clearing the marker this search is about to place.
			mLocationClient.stop();
			mBaiduMap.clear();
			/**
			 * 发起地址解析请求
			 */
			String city = editCity.getText().toString();
			String codekey = editGeoCodeKey.getText().toString();

			// Values are saved even when empty, so emptying a field makes the next visit start
			// from device location as well.
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("city", city);
			edit.putString("codekey", codekey);
			edit.commit();

			if (TextUtils.isEmpty(city) || TextUtils.isEmpty(codekey)) {
				mBaiduMap.clear();
				mLocationClient.start();
			} else {
				mSearch.geocode(new GeoCodeOption().city(city).address(codekey));
			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		return;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and releases the map view and geocoder before the activity goes
		// away.
		mLocationClient.stop();
		mMapView.onDestroy();
		mSearch.destroy();
		finish();
		super.onDestroy();
	}

	/**
	 * 获取地理编码结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null or failed result only a toast is shown; fields and map keep their previous
		// state.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(Activity_corpaddr.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			// Clearing first removes any earlier marker and info window, so only one chosen point
			// is shown.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(
					result.getLocation()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.n_addr)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(result.getLocation()));
			String strInfo = String.format("纬度：%f 经度：%f", 
					result.getLocation().latitude, result.getLocation().longitude);
			// Built from the typed fields, not the result; city "Shanghai" and keyword "Street 1"
			// give "Shanghai,Street 1".
			addr = editCity.getText().toString() + "," + editGeoCodeKey.getText().toString();
			// These fields must be set before initMark, which places its marker and info window
			// from them.
			latitude = result.getLocation().latitude;
			longitude = result.getLocation().longitude;
			locationAddr = editGeoCodeKey.getText().toString();
			initMark();
		}
	}

	/**
	 * 获取反向地理编码结果
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(Activity_corpaddr.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		} else {
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(
					result.getLocation()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.n_addr)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(result.getLocation()));
			// Full formatted address becomes the info window text, while addr is rebuilt from the
			// address parts below.
			locationAddr = result.getAddress();
			String city = result.getAddressDetail().city;
			String district = result.getAddressDetail().district;
			String street = result.getAddressDetail().street;
			String streetNumber = result.getAddressDetail().streetNumber;
			// Only city is followed by a comma; district "D", street "S", number "9" with city "C"
			// give "C,DS9".
			addr = city + "," + district + street + streetNumber;
			// latitude and longitude are not taken from this result; initMark uses the values the
			// location listener stored just before the reverse query.
			initMark();
		}
	}

	/**
	 * 创建Marker覆盖物
	 */
	private void initMark() {
		// Marker drawn from the shared fields at z-index 9 and draggable; a drag does not update
		// latitude or longitude.
		LatLng llD = new LatLng(latitude, longitude);
		// 构建Marker图标
		OverlayOptions ooA = new MarkerOptions().position(llD).icon(BitmapDescriptorFactory
				.fromResource(R.drawable.n_addr)).zIndex(9).draggable(true);
		// 在地图上添加Marker，并显示
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
		
		 /**
        * 显示InfoWindow
        */
	    //创建InfoWindow的点击事件监听者
	    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener(){
			@Override
			public void onInfoWindowClick() {
				//使用intent传递参数
				Intent intent = new Intent();
			    // Coordinates go back as strings, so a caller reads them with getStringExtra and
			    // parses them itself.
			    intent.putExtra("latitude", String.valueOf(latitude));
			    intent.putExtra("longitude", String.valueOf(longitude));
			    intent.putExtra("addr", addr);
			    // Result code 100 is the only result this activity sets; the caller must match it
			    // in onActivityResult.
			    setResult(100, intent);

			    finish();
			}
	    };
	    
	    
	    //定义用于显示该InfoWindow的坐标点
	    LatLng ll = mMarkerA.getPosition();
	    //创建InfoWindow
	    Button button = new Button(getApplicationContext()); 
	    button.setBackgroundResource(R.drawable.popup); 
	    button.setTextColor(getResources().getColor(R.color.edit_blue));
	    button.setText(locationAddr);
	    
	    // The button is rendered into a bitmap anchored at the marker position, with -70 as its y
	    // offset; the listener still receives taps on it.
	    InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -70, listener);

	    //显示InfoWindow
	    mBaiduMap.showInfoWindow(mInfoWindow);

	}

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix only shows a toast; with periodic mode on, the next report comes five
			// seconds later.
			if (location == null) {

				Toast.makeText(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
				
				return;
			}
			
	        MyLocationData locData = new MyLocationData.Builder()
	                .latitude(location.getLatitude())
	                .longitude(location.getLongitude())
	                .build();
	        mBaiduMap.setMyLocationData(locData);
			
	        // Stored so that initMark, run from the reverse geocode callback, places the marker at
	        // this fix.
	        latitude = location.getLatitude();
	        longitude = location.getLongitude();
			
			// 定位图层设置
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.FOLLOWING, // 定位跟随态
					true, // 是否允许显示方向信息
					null);// 设置定位图标
			mBaiduMap.setMyLocationConfigeration(config);
			
			float latitude_f = (float) location.getLatitude();
			float longitude_f = (float) location.getLongitude();
			// The reverse query uses the fix narrowed to float, while the shared fields keep the
			// double values.
			LatLng ptCenter = new LatLng(latitude_f, longitude_f);
			// 反Geo搜索
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
		}
	}

}
