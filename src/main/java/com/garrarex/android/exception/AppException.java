/*
 * Checked exception for the app, built with or without a message.
 */
package com.garrarex.android.exception;

public class AppException extends Exception {

	public AppException() {
		super();
	}
	
	public AppException(String message) {
		super(message);
	}
}
