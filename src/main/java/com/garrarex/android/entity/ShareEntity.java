/*
 * Holds the title, text, link and image for one share channel, set once by the constructor and
 * only read afterwards; ShareObject.from uses the WeChat and Weibo instances, either one standing
 * in when the other is null.
 */
package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * What is shared to one channel: title, text, link and image.
 */
public class ShareEntity implements Serializable {

    private String title;
    private String content;
    private String link;
    private String image;

    public ShareEntity(String title, String content, String link, String image) {
        this.title = title;
        this.content = content;
        this.link = link;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
