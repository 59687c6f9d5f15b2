/*
 * Keeps an article's server fields read-only except like, which has a setter so the shown count
 * can change in place; showTime and appIndex are filled in by client code after loading.
 */
package com.garrarex.android.entity;

/**
 * A news article of the home feed. showTime and appIndex are set on the client.
 */
public class Article {

    private String id;
    private String title;
    private String url;
    private String cover;
    /**
     * An int, so an absent like key reads as 0 rather than null.
     */
    private int like;
    private String created_at;

    private String showTime;
    private int appIndex;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public int getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }
}
