/*
 * Stand-in for com.google.android.gms.maps.model.LatLng from Google Play services. This is NOT
 * the real library: it only has what this app uses (the constructor and the two fields).
 */
package com.google.android.gms.maps.model;

/**
 * An immutable point in degrees. Latitude is clamped to [-90, 90] and longitude is wrapped into
 * [-180, 180).
 */
public final class LatLng {
	
	public final double latitude;
	
	public final double longitude;
	
	public LatLng(double latitude, double longitude) {
		if (-180.0 <= longitude && longitude < 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
	}
}
