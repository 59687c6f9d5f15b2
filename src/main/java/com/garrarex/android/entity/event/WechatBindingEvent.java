/*
 * Holds one success flag for a binding event; it stays false until setIsSuccess is called.
 */
package com.garrarex.android.entity.event;

public class WechatBindingEvent {

    boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
