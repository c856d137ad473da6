// Stand-in for the AMap location SDK (not the real library): passes the fixes of Android's own
// LocationManager to an AMapLocationListener, with the address that Android's Geocoder gives.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each call builds a new proxy with its own listener map, so removeUpdates and destory only
	 * reach listeners registered through that same object, unlike the AMap SDK, which hands out
	 * one shared instance.
	 */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		String android = LocationProviderProxy.AMapNetwork.equals(provider)
				? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, addressOf(location)));
			}
		};
		listeners.put(listener, forward);
		// A negative interval asks for fixes as often as they come.
		manager.requestLocationUpdates(android, Math.max(0, minTime), minDistance, forward, Looper.getMainLooper());
	}

	private String addressOf(Location location) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				return found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			manager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
