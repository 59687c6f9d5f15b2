package com.garrarex.android.entity;

import java.util.List;

/**
 * An e-ticket of an order: number is what its QR code holds; seat_number is null without a seat.
 */
public class Ticket {

    private String id;
    private String number;
    private String cellphone;
    /**
     * This is null when the ticket has no seat, so check it before showing it.
     */
    private String seat_number;
    /**
     * This stays null when the JSON has no such key.
     */
    private List<NameValuePair> ticket_custom_info;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getCellphone() {
        return cellphone;
    }

    /**
     * Getter names may differ, but the field names must stay equal to the JSON keys.
     */
    public String getSeatNumber() {
        return seat_number;
    }

    public List<NameValuePair> getTicketCustomInfo() {
        return ticket_custom_info;
    }

    /**
     * One custom-info entry of a ticket, e.g. an ID number.
     */
    public static class NameValuePair {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
