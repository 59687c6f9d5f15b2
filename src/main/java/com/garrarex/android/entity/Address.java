/*
 * Holds one address as the server sends it, with getters only for the server fields; Serializable
 * so it can be put in an Intent or Bundle.
 */
package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * A shipping address of the user; selected is only kept on the client (the checked row).
 */
public class Address implements Serializable {

    private String id;
    private String province;
    private String city;
    private String district;
    private String destination;
    private String recipient;
    private String cellphone;
    private String zipcode;
    /**
     * false for each address read from the server, so a list starts with no row checked until
     * setSelected(true) is called.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getDestination() {
        return destination;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getZipcode() {
        return zipcode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
