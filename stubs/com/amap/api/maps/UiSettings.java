// Stand-in for the AMap map SDK (not the real library): the map's controls.
package com.amap.api.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
