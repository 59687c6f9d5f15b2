/*
 * Unlike most entities here, every field of a message has a setter, so client code can fill one in
 * as well as read it from JSON.
 */
package com.garrarex.android.entity;

/**
 * A private message; is_owned marks the ones the logged-in user sent.
 */
public class Message {

    /**
     * An int, so a message whose id was never set reads 0.
     */
    private int id;
    private String content;
    private boolean is_owned;
    private boolean is_read;
    private String created_at;
    private User sender;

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

    /**
     * Getter and setter keep the field's is_ prefix, hence isIs_owned and isIs_read.
     */
    public boolean isIs_owned() {
        return is_owned;
    }

    public void setIs_owned(boolean is_owned) {
        this.is_owned = is_owned;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }
}
