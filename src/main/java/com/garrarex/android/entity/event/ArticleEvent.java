/*
 * Event type for article actions; LIKE is its only defined code.
 */
package com.garrarex.android.entity.event;

public class ArticleEvent extends BaseEvent {
	public static final int LIKE = 1;

	public ArticleEvent(int evType) {
		super(evType);
	}
}
