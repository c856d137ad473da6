// Stand-in for the AMap map SDK (not the real library; it draws nothing): the map's state. Turning
// the my-location layer on activates its LocationSource, whose fixes become the map's location.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle;
	private int myLocationType;
	private Location myLocation;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/** The last fix the location source handed to the my-location layer. */
	public Location getMyLocation() {
		return myLocation;
	}

	/**
	 * Empty here; in the AMap SDK, clear removes all markers and overlays from the map.
	 */
	public void clear() {
	}
}
