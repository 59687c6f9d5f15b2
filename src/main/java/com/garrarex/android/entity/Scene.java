package com.garrarex.android.entity;

/**
 * A venue: a Target with an address and, for the map (MapActivity reads them from the Scene JSON),
 * its coordinates.
 */
public class Scene extends Target {

    String address;
    /**
     * These are boxed, so a missing coordinate stays null instead of becoming 0.0.
     */
    Double latitude;
    Double longitude;

    public String getAddress() {
        return address;
    }
}
