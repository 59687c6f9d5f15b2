/*
 * Holds a performance as the server sends it, with nested timetables, ticket settings, coupon
 * settings, quota descriptions, musicians, organizer and scene. Only a few values have setters:
 * id, the viewer's interest flag, the wants count and the client-side display fields. equals is
 * not overridden, so collections compare performances by identity, unlike Order and Coupon.
 */
package com.garrarex.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A performance (show) with its sessions, place, prices, ticket settings and the viewer's flags.
 * showTime, finalImgUrl and appIndex are only set on the client.
 */
public class Performance implements Serializable {

    /**
     * Java serialization writes the whole object graph, so every type held here, list elements
     * included, has to be Serializable as well; CouponSetting and QuotaDescription are.
     */
    private String id;
    private String title;
    private String description;
    private String city;
    private String location;
    private String address;
    private List<String> areas;
    /**
     * begin_at and the other time fields stay as the server's text; nothing here parses them.
     */
    private String begin_at;
    private String refresh_at;
    private String circle_begin_at;
    private String circle_end_at;
    private String contact_phone;
    private String poster;
    private String poster_thumb;
    private Avatar posters;
    private String seats_image;
    private String app_cover;
    private String feature_introduction;
    /**
     * Floats default to 0 when the key is absent, so 0 here cannot tell free from unknown;
     * getPrice's null versus empty array makes that distinction.
     */
    private float min_price;
    private float max_price;
    private float[] price;
    /**
     * Read through getWebViewSupport, not an is- getter.
     */
    private boolean webview_support;
    private boolean interested;
    /**
     * wanted can only come from the server; interested and wants_count can be changed in place by
     * client code.
     */
    private boolean wanted;
    private int wants_count;
    /**
     * Each of these lists is null when its key is absent, since nothing here creates them; check
     * before iterating.
     */
    private List<Timetable> timetables;
    private List<TicketSetting> ticket_settings;
    private List<CouponSetting> coupon_settings;
    private List<QuotaDescription> quota_descriptions;
    private List<Musician> musicians;
    private Organizer organizer;
    private Scene scene;

    /**
     * These start as null, null and 0 after reading and hold values only once client code sets
     * them.
     */
    private String showTime;
    private String finalImgUrl;
    private int appIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCity() {
        return city;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getAreas() {
        return areas;
    }

    public String getBeginAt() {
        return begin_at;
    }

    public String getRefresh_at() {
        return refresh_at;
    }

    public String getCircleBeginAt() {
        return circle_begin_at;
    }

    public String getCircleEndAt() {
        return circle_end_at;
    }

    public String getContactPhone() {
        return contact_phone;
    }

    public String getPoster() {
        return poster;
    }

    public String getPosterThumb() {
        return poster_thumb;
    }

    public Avatar getPosters() {
        return posters;
    }

    public String getSeatsImage() {
        return seats_image;
    }

    public String getAppCover() {
        return app_cover;
    }

    public String getFeatureIntroduction() {
        return feature_introduction;
    }

    public float getMinPrice() {
        return min_price;
    }

    public float getMaxPrice() {
        return max_price;
    }

    /**
     * null when the prices are unknown, empty when the performance is free.
     */
    public float[] getPrice() {
        return price;
    }

    public boolean getWebViewSupport() {
        return webview_support;
    }

    public boolean isInterested() {
        return interested;
    }

    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    public boolean isWanted() {
        return wanted;
    }

    public int getWantsCount() {
        return wants_count;
    }

    public void setWantsCount(int wants_count) {
        this.wants_count = wants_count;
    }

    public List<Timetable> getTimetables() {
        return timetables;
    }

    public List<TicketSetting> getTicketSettings() {
        return ticket_settings;
    }

    public List<CouponSetting> getCouponSettings() {
        return coupon_settings;
    }

    public List<QuotaDescription> getQuota_descriptions() {
        return quota_descriptions;
    }

    public List<Musician> getMusicians() {
        return musicians;
    }

    public Organizer getOrganizer() {
        return organizer;
    }

    public Scene getScene() {
        return scene;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getFinalImgUrl() {
        return finalImgUrl;
    }

    public void setFinalImgUrl(String finalImgUrl) {
        this.finalImgUrl = finalImgUrl;
    }

    public int getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }

    @Override
    public String toString() {
        // Logs only id, title, begin_at, city and location, not the nested lists.
        return "Performance{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", begin_at='" + begin_at + '\'' +
                ", city='" + city + '\'' +
                ", location='" + location + '\'' +
                '}';
    }

    /**
     * How a quota state of the ticket settings is shown: name is the key a TicketSetting's
     * quota_description_kind refers to, label the text and color its colour.
     */
    public static class QuotaDescription implements Serializable {

        private String name;
        /**
         * color is kept as the server's text; nothing here parses it into a colour value.
         */
        private String color;
        private String label;

        public String getName() {
            return name;
        }

        public String getColor() {
            return color;
        }

        public String getLabel() {
            return label;
        }
    }
}
