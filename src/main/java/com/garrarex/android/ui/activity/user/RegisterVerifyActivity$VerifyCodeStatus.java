/*
 * States for the registration send-code view; setVerifyCodeStatus maps each to enablement and
 * colour.
 */
package com.garrarex.android.ui.activity.user;

public enum RegisterVerifyActivity$VerifyCodeStatus {

	ENABLE_SEND,
	DISABLE_SEND,
	SENDING;
}
