package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * A photo: its id and image URL.
 */
public class Photo implements Serializable {

    /**
     * There are no setters, so callers can only read id and url.
     */
    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
