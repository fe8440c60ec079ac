// Stand-in for the Baidu map SDK class ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	LatLng location;
	final AddressComponent detail = new AddressComponent();

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		// Joins the four stored parts, rather than returning an address text supplied by Baidu's
		// service.
		return detail.city + detail.district + detail.street + detail.streetNumber;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}
}
