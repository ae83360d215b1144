package com.dranerel.ericssongeotagging.callback;

public interface ReportLocationCallback {
	/**
	 * Receives a fix: longitude first, then latitude, and the provider that gave it.
	 */
	public void reportLocation(double longitude, double latitude, String provider);
}
