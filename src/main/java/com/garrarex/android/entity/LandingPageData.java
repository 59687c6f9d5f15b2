/*
 * Plain data holder with id, type, value and image strings and the integer disappear_in, shaped
 * like the sample in the class comment.
 */
package com.garrarex.android.entity;

/**
 * "id": 8,
 "type": "url",
 "value": "http://w3.org",
 "disappear_in": 5
 */
public class LandingPageData {
    public String id;
    public String type;
    public String value;
    public String image;
    /**
     * Stays 0 when never set.
     */
    public int disappear_in;

    @Override
    public String toString() {
        return "LandingPageData{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", image='" + image + '\'' +
                ", disappear_in=" + disappear_in +
                '}';
    }
}
