// Stand-in for the AMap location SDK (not the real library): a position fix with its street address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String address;

	public AMapLocation(Location fix, String address) {
		super(fix);
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
