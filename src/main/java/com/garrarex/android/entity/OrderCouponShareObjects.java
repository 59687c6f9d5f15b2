/*
 * Holds two ShareEntity values, weibo and weixin, each with a plain getter and setter; either is
 * null until set.
 */
package com.garrarex.android.entity;

public class OrderCouponShareObjects {

    ShareEntity weibo;
    ShareEntity weixin;

    public ShareEntity getWeibo() {
        return weibo;
    }

    public void setWeibo(ShareEntity weibo) {
        this.weibo = weibo;
    }

    public ShareEntity getWeixin() {
        return weixin;
    }

    public void setWeixin(ShareEntity weixin) {
        this.weixin = weixin;
    }
}
