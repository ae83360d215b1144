/*
 * Holds one position fix: latitude, longitude and the provider that reported it.
 */
package com.dranerel.ericssongeotagging.location;

public class LocationInfo {
    public String provider = "";
    public double latitude = 0;
    public double longitude = 0;
}
