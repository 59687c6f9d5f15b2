/*
 * Holds an editorial feature; kind tells a screen whether to use website or performances, and
 * banner and banner_small are two separate image addresses.
 */
package com.garrarex.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An editorial feature: a list of performances (kind "performance_list") or a web page (kind
 * "website").
 */
public class Feature implements Serializable {

    private String id;
    private String title;
    private String introduction;
    private String cover;
    private String kind;
    private String website;
    private String banner;
    private String banner_small;
    /**
     * Nothing here fills this list in, so it can be null, e.g. for a "website" feature sent
     * without it; check before iterating.
     */
    private List<Performance> performances;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCover() {
        return cover;
    }

    public String getKind() {
        return kind;
    }

    public String getWebsite() {
        return website;
    }

    public String getBanner() {
        return banner;
    }

    public String getBannerSmall() {
        return banner_small;
    }

    public List<Performance> getPerformances() {
        return performances;
    }
}
