/*
 * A Robolectric shadow for Geocoder that answers every reverse lookup with one address, HOME,
 * whatever the coordinates, plus a helper that pushes a network-provider location into the shadow
 * LocationManager. Tests enable it with @Config(shadows = Places.class).
 */
package com.fenvevia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's Geocoder, knowing one street, and a way to give the device a network fix. */
@Implements(Geocoder.class)
public class Places {
	public static final String HOME = "厦门市思明区湖滨南路1号";

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, HOME);
		return Collections.singletonList(address);
	}

	public static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The time is set to now, since a new Location otherwise carries time 0.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(LocationManager.NETWORK_PROVIDER, location);
		// Idling the main looper hands the location to registered listeners before fix returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
