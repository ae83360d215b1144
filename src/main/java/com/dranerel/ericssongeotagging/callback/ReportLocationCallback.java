package com.dranerel.ericssongeotagging.callback;

public interface ReportLocationCallback {
	/**
	 * Receives a latitude/longitude pair together with a country string.
	 */
	public void reportLocation(double lat, double lng, String country);
}
