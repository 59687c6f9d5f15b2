package com.garrarex.android.entity;

/**
 * "banners": [
 {
 "id": 6,
 "type": "url",
 "value": "http://google.com",
 "title": null
 },
 {
 "id": 4,
 "type": "performance",
 "value": "34",
 "title": "1010 Db vs 1020 Db Hearing Aid Batteries 1010 Db vs 1020 Db Hearing Aid Batteries"
 }
 ]
 * */
public class Banner {
    /**
     * A banner; type decides how value is read, as a URL or an id, per the sample.
     */
    public String id;
    public String type;
    public String value;
    public String image;
    public String title;

    @Override
    public String toString() {
        return "Banner{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
