/*
 * Standalone event, not a BaseEvent subclass, that carries a public int type code and seven
 * wb-prefixed string fields. Each setter returns this, so a sender can build the whole event in
 * one chained expression. Each getter hands back its field as it was set, and null when its setter
 * was never called.
 */
package com.garrarex.android.entity.event;

public class EventSettingActivity {
	
	public static final int CHANGE_PHONE_SUCCESS = 0;
	public static final int BIND_PHONE_SUCCESS = 1;
	public static final int BIND_WECHAT_SUCCESS = 2;
	public static final int BIND_WECHAT_FINISH = 4;

	public static final int WB_BIND_SUCCESS = 5;
	public static final int WB_BIND_CANCEL = 6;
	public static final int WB_BIND_FAILED = 7;
	public static final int LOGOUT = 8;
	/**
	 * Public, and also readable through getType; the only constructor always replaces the -1
	 * default.
	 */
	public int type = -1;
	
	/**
	 * Nothing ties these fields to a particular type code, and the constructor sets none of them.
	 */
	private String wbUserId;
	private String wbUserName;
	private String wbUserIcon;
	private String wbToken;
	private String wbGender;
	private String wbLocation;
	private String wbDescription;
	
	public EventSettingActivity(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Chainable, e.g. new EventSettingActivity(WB_BIND_SUCCESS).setWbUserId(id).setWbToken(token).
	 */
	public EventSettingActivity setWbUserId(String userId) {
		wbUserId = userId;
		return this;
	}
	
	public String getWbUserId(){
		return wbUserId;
	}

	public EventSettingActivity setWbUserName(String userName) {
		wbUserName = userName;
		return this;
	}
	
	public String getWbUserName(){
		return wbUserName;
	}
	
	public EventSettingActivity setWbUserIcon(String userIcon) {
		wbUserIcon = userIcon;
		return this;
	}
	
	public String getWbUserIcon(){
		return wbUserIcon;
	}
	
	public EventSettingActivity setWbToken(String token) {
		wbToken = token;
		return this;
	}
	
	public String getWbToken(){
		return wbToken;
	}
	
	public EventSettingActivity setWbGender(String gender) {
		wbGender = gender;
		return this;
	}
	
	public String getWbGender(){
		return wbGender;
	}
	
	public EventSettingActivity setWbLocation(String location) {
		wbLocation = location;
		return this;
	}
	
	public String getWbLocation(){
		return wbLocation;
	}
	
	public EventSettingActivity setWbDescription(String description) {
		wbDescription = description;
		return this;
	}
	
	public String getWbDescription(){
		return wbDescription;
	}
}
