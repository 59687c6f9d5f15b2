/*
 * Extends PushObject with a sender exposed as getUser and setUser; toString prints only that
 * sender, under the label user.
 */
package com.garrarex.android.entity;

public class PushMsgObject extends PushObject {
    @Override
    public String toString() {
        return "PushMsgObject{" +
                "user=" + sender +
                "}";
    }

    SimpleUser sender;

    public SimpleUser getUser() {
        return sender;
    }

    public void setUser(SimpleUser user) {
        this.sender = user;
    }
}
