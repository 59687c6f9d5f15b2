package com.garrarex.android.entity;

import java.util.List;

/**
 * The purchase notes of a ticket setting, one line an item.
 */
public class TicketInformation {

    /**
     * This is null when the response has no items key.
     */
    private List<String> items;

    public List<String> getItems() {
        return items;
    }
}
