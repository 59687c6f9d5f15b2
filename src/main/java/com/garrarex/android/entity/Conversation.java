package com.garrarex.android.entity;

/**
 * A private conversation: the other user and the last message.
 */
public class Conversation {

    private User partner;
    /**
     * The last message only, not the history.
     */
    private Message last_message;

    public User getPartner() {
        return partner;
    }

    public Message getLast_message() {
        return last_message;
    }
}
