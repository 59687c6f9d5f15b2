package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * A coupon campaign of a performance: its card (description, image), its page (link) and what is
 * shared to Weibo and WeChat.
 */
public class CouponSetting implements Serializable {

    private String description;
    private String image;
    private String link;
    private ShareEntity weibo;
    private ShareEntity weixin;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public ShareEntity getWeibo() {
        return weibo;
    }

    public ShareEntity getWeixin() {
        return weixin;
    }
}
