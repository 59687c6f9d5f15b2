package com.garrarex.android.entity;

/**
 * What a conversation is about: the performance it started from, if any.
 */
public class ConversationMeta {

    private Performance performance;

    public Performance getPerformance() {
        return performance;
    }

    /**
     * null when the conversation did not start from a performance.
     */
    public void setPerformance(Performance performance) {
        this.performance = performance;
    }
}
