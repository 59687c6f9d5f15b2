/*
 * Adds nothing to Target but a toString. It prints the inherited fields id, avatar, avatarOrigin,
 * avatars, name, isFollowing, followed and performancesCount.
 */
package com.garrarex.android.entity;

public class Musician extends Target {

    @Override
    public String toString() {
        return "Musician{" +
                "id='" + id + '\'' +
                ", avatar='" + avatar + '\'' +
                ", avatarOrigin='" + avatarOrigin + '\'' +
                ", avatars=" + avatars +
                ", name='" + name + '\'' +
                ", isFollowing=" + isFollowing +
                ", followed=" + followed +
                ", performancesCount=" + performancesCount +
                '}';
    }
}
