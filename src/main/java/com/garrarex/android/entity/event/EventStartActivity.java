/*
 * Event for the start screen that carries a BaseEvent type code and, optionally, seven wb-prefixed
 * string fields set through chainable setters. The seven codes cover 0 to 6 with no repeats, split
 * between login outcomes and screen actions. Getters return the fields as they were set, and null
 * if a setter was never called.
 */
package com.garrarex.android.entity.event;

public class EventStartActivity extends BaseEvent {
	
	public static final int WB_LOGIN_SUCCESS = 3;
	public static final int WB_LOGIN_CANCEL = 4;
	public static final int WB_LOGIN_FAILED = 5;
	public static final int LOGIN_SUCCESS = 6;
	public static final int EVENT_HIDE_LOADING = 0;
	public static final int EVENT_WECHAT_LOGIN = 1;
	public static final int EVENT_WEIBO_LOGIN_FAILED = 2;
	
	/**
	 * These fields are independent of the type code; the constructor sets none of them.
	 */
	private String wbUserId;
	private String wbUserName;
	private String wbUserIcon;
	private String wbToken;
	private String wbGender;
	private String wbLocation;
	private String wbDescription;
	
	public EventStartActivity(int evType) {
		super(evType);
	}
	
	/**
	 * Returns this, e.g. new
	 * EventStartActivity(WB_LOGIN_SUCCESS).setWbUserId(id).setWbToken(token).
	 */
	public EventStartActivity setWbUserId(String userId) {
		wbUserId = userId;
		return this;
	}
	
	public String getWbUserId(){
		return wbUserId;
	}

	public EventStartActivity setWbUserName(String userName) {
		wbUserName = userName;
		return this;
	}
	
	public String getWbUserName(){
		return wbUserName;
	}
	
	public EventStartActivity setWbUserIcon(String userIcon) {
		wbUserIcon = userIcon;
		return this;
	}
	
	public String getWbUserIcon(){
		return wbUserIcon;
	}
	
	public EventStartActivity setWbToken(String token) {
		wbToken = token;
		return this;
	}
	
	public String getWbToken(){
		return wbToken;
	}
	
	public EventStartActivity setWbGender(String gender) {
		wbGender = gender;
		return this;
	}
	
	public String getWbGender(){
		return wbGender;
	}
	
	public EventStartActivity setWbLocation(String location) {
		wbLocation = location;
		return this;
	}
	
	public String getWbLocation(){
		return wbLocation;
	}
	
	public EventStartActivity setWbDescription(String description) {
		wbDescription = description;
		return this;
	}
	
	public String getWbDescription(){
		return wbDescription;
	}
}
