/*
 * Event for web view screens, with six type codes from PROGRESSBAR_SHOW to RELOAD_URL and an
 * optional image URL.
 */
package com.garrarex.android.entity.event;

public class WebViewEvent extends BaseEvent {
	
	public static final int PROGRESSBAR_SHOW = 1;
	public static final int PROGRESSBAR_HIDE = 2;
	public static final int SHOW_IMAGE = 3;
	public static final int BACK_HOME_PAGE_FINISH = 4;
	public static final int NOT_RESPONSE_HOME_PAGE_FINISH = 5;
	public static final int RELOAD_URL = 6;

	private String imgUrl;
	
	public WebViewEvent(int evType) {
		super(evType);
	}

	/**
	 * Returns this for chaining; the value is read back through getImgUrl, which returns null if
	 * it was never set.
	 */
	public WebViewEvent setImageUrl(String url) {
		this.imgUrl = url;
		return this;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
