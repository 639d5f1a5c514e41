// Stand-in for the AMap location SDK 1.x (com.amap.api.location) LocationManagerProxy, built on the
// platform LocationManager (AMap's "lbs" provider = NETWORK_PROVIDER) and Geocoder (address of each fix).
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private Activity activity;
	private LocationManager locationManager;
	private Geocoder geocoder;
	private Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Activity activity) {
		this.activity = activity;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(activity);
	}

	/** One proxy per Activity: the same Activity gets the same proxy back. */
	public static LocationManagerProxy getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new LocationManagerProxy(activity);
		}
		return instance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if ("lbs".equals(provider)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		LocationListener updates = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}
		};
		listeners.put(listener, updates);
		locationManager.requestLocationUpdates(provider, minTime, minDistance, updates);
	}

	/** Stops the updates requestLocationData started for this listener. */
	public void removeUpdates(AMapLocationListener listener) {
		LocationListener updates = listeners.remove(listener);
		if (updates != null) {
			locationManager.removeUpdates(updates);
		}
	}

	/** Only the provider given to requestLocationData is used; GPS is never added. */
	public void setGpsEnable(boolean enable) {
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation amapLocation = new AMapLocation(location);
		amapLocation.setExtras(null);
		Address address = null;
		try {
			// The address comes from the platform Geocoder's first match, not from AMap's location
			// service. When the Geocoder finds nothing or throws, the fix is still delivered, with
			// empty province, city, district and road and with no extras.
			List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				address = list.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (address != null) {
			amapLocation.province = text(address.getAdminArea());
			amapLocation.city = text(address.getLocality());
			amapLocation.district = text(address.getSubLocality());
			amapLocation.road = text(address.getThoroughfare());
			String desc = address.getAddressLine(0);
			if (desc == null) {
				desc = amapLocation.province + amapLocation.city + amapLocation.district + amapLocation.road;
			}
			Bundle extras = new Bundle();
			extras.putString("desc", desc);
			amapLocation.setExtras(extras);
		}
		return amapLocation;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
