/*
 * Models one notice: its id, read flag, action, creation time, actor, related performance id and a
 * target item, with a get/set pair for each field. The nested Target class holds the item's
 * content, timestamp, like count, flags, performance id and photos, again with plain accessors.
 * Fields are package-private, so classes in this package can read and write them directly.
 * toString renders each object together with its nested ones.
 */
package com.garrarex.android.entity;

import java.util.Arrays;

public class Notice {

    /**
     * Until assigned, numbers start at 0, booleans at false and references at null.
     */
    int id;
    boolean is_read;
    String action;
    /**
     * Kept as the raw timestamp string; nothing here parses it.
     */
    String created_at;

    /**
     * Inside Notice, the simple name Target resolves to the nested Notice.Target, not to the
     * entity package's Target class that Musician extends.
     */
    Target target;
    SimpleUser actor;
    int related_performance_id;

    @Override
    public String toString() {
        // target and actor print through their own toString, and a null one prints as "null".
        return "Notice{" +
                "id=" + id +
                ", is_read=" + is_read +
                ", action='" + action + '\'' +
                ", created_at='" + created_at + '\'' +
                ", target=" + target +
                ", actor=" + actor +
                ", related_performance_id=" + related_performance_id +
                '}';
    }

    public int getRelated_performance_id() {
        return related_performance_id;
    }

    public void setRelated_performance_id(int related_performance_id) {
        this.related_performance_id = related_performance_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public SimpleUser getActor() {
        return actor;
    }

    public void setActor(SimpleUser actor) {
        this.actor = actor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    /**
     * "id": 4,
     "content": "sdfsfd",
     "created_at": "2014-04-12T03:20:52Z",
     "likes_count": 0,
     "is_anonymous": false,
     "is_popular": false,
     "is_liked": false,
     "performance_id": 9
     *
     * */
    public static class Target {
        int id;
        String content;
        String created_at;
        int likes_count;
        boolean is_anonymous;
        boolean is_popular;
        boolean is_liked;
        int performance_id;
        /**
         * This field is absent from the sample JSON, and it stays null unless setPhotos or direct
         * field access fills it.
         */
        Photo[] photos;

        @Override
        public String toString() {
            // Arrays.toString lists each photo through its own toString and prints "null" for a
            // null array, unlike plain concatenation of an array.
            return "Target{" +
                    "id=" + id +
                    ", content='" + content + '\'' +
                    ", created_at='" + created_at + '\'' +
                    ", likes_count=" + likes_count +
                    ", is_anonymous=" + is_anonymous +
                    ", is_popular=" + is_popular +
                    ", is_liked=" + is_liked +
                    ", photos=" + Arrays.toString(photos) +
                    ", performance_id=" + performance_id +
                    '}';
        }

        /**
         * Stores the caller's array itself, and getPhotos returns that same array, so edits on
         * either side show through.
         */
        public void setPhotos(Photo[] photos) {
            this.photos = photos;
        }

        /**
         * Field names keep the JSON keys' is_ prefix, so the boolean getters come out as
         * isIs_liked, isIs_anonymous and isIs_popular.
         */
        public boolean isIs_liked() {
            return is_liked;
        }

        public void setIs_liked(boolean is_liked) {
            this.is_liked = is_liked;
        }

        public int getPerformance_id() {
            return performance_id;
        }

        public void setPerformance_id(int performance_id) {
            this.performance_id = performance_id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public int getLikes_count() {
            return likes_count;
        }

        public void setLikes_count(int likes_count) {
            this.likes_count = likes_count;
        }

        public Photo[] getPhotos() {
            return photos;
        }

        public boolean isIs_anonymous() {
            return is_anonymous;
        }

        public void setIs_anonymous(boolean is_anonymous) {
            this.is_anonymous = is_anonymous;
        }

        public boolean isIs_popular() {
            return is_popular;
        }

        public void setIs_popular(boolean is_popular) {
            this.is_popular = is_popular;
        }
    }
}
