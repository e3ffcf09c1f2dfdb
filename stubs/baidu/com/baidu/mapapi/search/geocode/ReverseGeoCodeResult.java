// Stand-in for the Baidu map/location SDK (no drawing, no map server).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private final String address;
	private final AddressComponent addressDetail = new AddressComponent();

	ReverseGeoCodeResult(String address, String city) {
		this.address = address;
		addressDetail.city = city;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/**
	 * Only city is set here, while the Baidu SDK's AddressComponent also has fields such as
	 * province, district and street.
	 */
	public static class AddressComponent {
		public String city;
	}
}
