package com.garrarex.android.entity.event;

/**
 * Custom order info entered on the order form; data is the JSON the form returned.
 */
public class EventCustomInfo extends BaseEvent {

	private String data;

	/**
	 * evType goes to BaseEvent. data stays null until setData is called.
	 */
	public EventCustomInfo(int evType) {
		super(evType);
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
