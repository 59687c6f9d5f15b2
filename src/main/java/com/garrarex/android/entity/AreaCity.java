package com.garrarex.android.entity;

/**
 * A city of an AreaProvince with the names of its districts.
 */
public class AreaCity {

    private String city;
    /**
     * Names only, no ids.
     */
    private String[] areas;

    public String getCity() {
        return city;
    }

    public String[] getAreas() {
        return areas;
    }
}
