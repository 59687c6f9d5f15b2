package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * A coupon of the user. selectedState is only kept on the client (its state in the coupon list).
 * Two coupons are equal when their ids are, so a copy read back from an Intent still matches.
 */
public class Coupon implements Serializable {

    /**
     * Integer, so a missing id stays null. Two coupons without ids are equal to each other.
     */
    private Integer id;
    private String name;
    private String value;
    private String status;
    private String expires_on;
    private boolean to_be_expired;
    private String url;
    private Sponsor sponsor;

    /**
     * Not server data. Being non-transient, it still travels with the coupon through an Intent.
     */
    private int selectedState;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getStatus() {
        return status;
    }

    public String getExpiresOn() {
        return expires_on;
    }

    public boolean isTo_be_expired() {
        return to_be_expired;
    }

    public String getUrl() {
        return url;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Coupon)) {
            return false;
        }
        Coupon other = (Coupon) o;
        // Only id counts. A copy whose state or status differs still matches in contains or
        // indexOf.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: the same id gives the same hash, and every null id hashes
        // to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Who gives the coupon; its logo is shown on the coupon.
     */
    public static class Sponsor implements Serializable {

        private String logo;

        public String getLogo() {
            return logo;
        }
    }
}
