package com.garrarex.android.entity;

/**
 * A venue: a Target with an address.
 */
public class Scene extends Target {

    String address;

    public String getAddress() {
        return address;
    }
}
