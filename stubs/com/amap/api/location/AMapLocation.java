// Stand-in for the AMap location SDK 1.x (com.amap.api.location) AMapLocation: a Location plus the
// address parts; extras carry "desc" (the address text) when an address is known, else no extras.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	String province = "";
	String city = "";
	String district = "";
	String road = "";

	AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}
}
