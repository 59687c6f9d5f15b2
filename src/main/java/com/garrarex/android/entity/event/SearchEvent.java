/*
 * Event whose public search field holds the query text for a SEARCH code.
 */
package com.garrarex.android.entity.event;

public class SearchEvent extends BaseEvent {

	public static final int SEARCH = 1;
	
	public String search;

	public SearchEvent(int evType) {
		super(evType);
	}

}
