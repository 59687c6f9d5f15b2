package com.garrarex.android.entity;

import java.io.Serializable;

/**
 * The short form of a user sent with notices and pushes: id, name, avatars and whether the
 * viewer is a friend.
 */
public class SimpleUser implements Serializable {

    /**
     * The primitives stay 0 and false when the JSON leaves their keys out.
     */
    int id;
    String name;
    Avatar avatars;
    /**
     * The field keeps its JSON key name, which is why the getter is isIs_friend.
     */
    boolean is_friend;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Avatar getAvatars() {
        return avatars;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }
}
