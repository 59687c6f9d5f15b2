package com.garrarex.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share screen shares: title, text and link for WeChat, weibotext for Weibo (which takes no
 * title), and an image. Travels to the share screens as a Parcelable extra.
 */
public class ShareObject implements Parcelable {

    private String title;
    private String text;
    private String weibotext;
    private String image;
    private String url;

    public ShareObject() {
    }

    /**
     * This reads the fields in exactly the order writeToParcel writes them. Changing one order
     * without the other swaps values between fields.
     */
    protected ShareObject(Parcel in) {
        title = in.readString();
        text = in.readString();
        weibotext = in.readString();
        image = in.readString();
        url = in.readString();
    }

    /**
     * Built from the server's share contents: the WeChat one gives title, text, link and image,
     * the Weibo one the Weibo text; either stands in for the other when it is missing.
     */
    public static ShareObject from(OrderCouponShareObjects objects) {
        ShareObject shareObject = new ShareObject();
        // Each channel falls back to the other, so one missing channel still gives a complete
        // share.
        ShareEntity weixin = objects.getWeixin() != null ? objects.getWeixin() : objects.getWeibo();
        ShareEntity weibo = objects.getWeibo() != null ? objects.getWeibo() : objects.getWeixin();
        // Both are null only when neither channel was sent, and then every field stays null.
        if (weixin != null) {
            shareObject.setTitle(weixin.getTitle());
            shareObject.setText(weixin.getContent());
            shareObject.setUrl(weixin.getLink());
            shareObject.setImage(weixin.getImage());
        }
        if (weibo != null) {
            // Only the content is taken for Weibo. Its title, link and image are never used.
            shareObject.setWeibotext(weibo.getContent());
        }
        return shareObject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWeibotext() {
        return weibotext;
    }

    public void setWeibotext(String weibotext) {
        this.weibotext = weibotext;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field.
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(weibotext);
        dest.writeString(image);
        dest.writeString(url);
    }

    /**
     * Parcelable requires this to rebuild the object on the receiving side.
     */
    public static final Creator<ShareObject> CREATOR = new Creator<ShareObject>() {
        @Override
        public ShareObject createFromParcel(Parcel in) {
            return new ShareObject(in);
        }

        @Override
        public ShareObject[] newArray(int size) {
            return new ShareObject[size];
        }
    };
}
