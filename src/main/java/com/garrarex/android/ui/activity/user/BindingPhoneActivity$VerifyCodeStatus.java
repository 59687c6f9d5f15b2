/*
 * States for the phone-binding send-code view; setVerifyCodeStatus maps each to enablement and
 * colour.
 */
package com.garrarex.android.ui.activity.user;

public enum BindingPhoneActivity$VerifyCodeStatus {

    ENABLE_SEND, DISABLE_SEND, SENDING;
}
