package com.garrarex.android.entity;

/**
 * Organizer adds no fields; the sample lists the payload it is mapped from.
 */
public class Organizer extends Target {

    /**
     *
     * id: 3,
     name: "asdas",
     address: "asdadsad",
     website_url: null,
     description: null,
     followed: 18,
     venues_count: 0,
     festivals_count: 0,
     type: "organizer"
     */

}
