package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * A ticket category of a performance. kind is "electronic", "entity" (paper, shipped) or "scene"
 * (bought at the door); begin_at/end_at bound the sale, available_at is the show day it is for;
 * quota null means no limit; quota_description_kind names a Performance.QuotaDescription.
 */
public class TicketSetting implements Serializable {

    private String id;
    private String name;
    private String kind;
    /**
     * Amounts stay the server's strings, so parse them before doing any arithmetic.
     */
    private String price;
    private String shipping_fee;
    /**
     * The sale and show times are kept as the server's strings.
     */
    private String begin_at;
    private String end_at;
    private String available_at;
    /**
     * A missing key leaves these at false.
     */
    private boolean bundle;
    private boolean limited_version;
    private boolean payable;
    /**
     * This is boxed so that null, meaning no limit, is kept apart from a quota of 0.
     */
    private Integer quota;
    private String quota_description_kind;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getPrice() {
        return price;
    }

    public String getShippingFee() {
        return shipping_fee;
    }

    public String getBeginAt() {
        return begin_at;
    }

    public String getEndAt() {
        return end_at;
    }

    public String getAvailableAt() {
        return available_at;
    }

    public boolean isBundle() {
        return bundle;
    }

    public boolean isLimitedVersion() {
        return limited_version;
    }

    public boolean getPayable() {
        return payable;
    }

    public Integer getQuota() {
        return quota;
    }

    public String getQuota_description_kind() {
        return quota_description_kind;
    }
}
