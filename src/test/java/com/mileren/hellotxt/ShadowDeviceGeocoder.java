package com.mileren.hellotxt;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the device's geocoder. Every Geocoder the app makes answers the addresses a
 * test gives, for a position and for a name alike.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

	public static List<Address> sAddresses = new ArrayList<Address>();
	/** The thread of the last look-up by name. */
	public static Thread sNameLookupThread;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(sAddresses);
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		sNameLookupThread = Thread.currentThread();
		return new ArrayList<Address>(sAddresses);
	}
}
