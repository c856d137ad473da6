// Stand-in for the AMap location SDK (not the real library): the provider names it accepts.
package com.amap.api.location;

public class LocationProviderProxy {
	/** AMap's network provider; LocationManagerProxy serves it from Android's network provider. */
	public static final String AMapNetwork = "lbs";
}
