// Stand-in for the AMap map SDK (not the real library): makes the map's icons.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor();
	}
}
