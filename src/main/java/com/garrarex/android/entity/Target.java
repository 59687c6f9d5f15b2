package com.garrarex.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Something a user can follow: a musician, an organizer or a scene (venue). _type names which one
 * ("musician", "organizer", "scene"); notification is only kept on the client (the new-performance
 * badge of a followed target).
 */
public class Target implements Serializable {

    /**
     * Ids are strings and are placed as they are into the modules' URL paths.
     */
    String id;
    String name;
    String avatar;
    /**
     * SerializedName maps these snake_case keys to camel-case fields. Renaming an annotation
     * breaks the mapping.
     */
    @SerializedName("avatar_origin")
    String avatarOrigin;
    Avatar avatars;
    @SerializedName("is_following")
    boolean isFollowing;
    /**
     * A missing key leaves these primitives at 0 and false.
     */
    int followed;
    @SerializedName("performances_count")
    int performancesCount;
    /**
     * This keeps its JSON key name, so the accessors are get_type and set_type.
     */
    String _type;
    boolean notification;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarOrigin() {
        return avatarOrigin;
    }

    public Avatar getAvatars() {
        return avatars;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }
}
