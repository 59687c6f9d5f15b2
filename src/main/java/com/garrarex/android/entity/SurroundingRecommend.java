/*
 * Public-field data holder for a recommendation item with id, title, image, link and creation
 * time, shaped like the sample in the comment above id.
 */
package com.garrarex.android.entity;

public class SurroundingRecommend {
    /**
     * "id": 3,
     "title": "Google Link",
     "link": "http://google.com",
     "created_at": "2014-06-20T07:58:27Z"
     */
    public int id;
    public String title;
    public String image;
    public String link;
    /**
     * Stored as the raw timestamp string, which toString labels create_at.
     */
    public String created_at;

    @Override
    public String toString() {
        return "SurroundingRecommend{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                ", create_at='" + created_at + '\'' +
                '}';
    }
}
