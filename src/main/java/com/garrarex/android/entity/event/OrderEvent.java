/*
 * Event with a type code among RELOAD, GET_ORDER and CALLWXPAY, optionally carrying an Order.
 */
package com.garrarex.android.entity.event;

import com.garrarex.android.entity.Order;

public class OrderEvent extends BaseEvent {
	
	public static final int RELOAD = 1;
	public static final int GET_ORDER = 2;
	public static final int CALLWXPAY = 3;
	
	
	private Order order;

	public OrderEvent(int evType) {
		super(evType);
	}

	/**
	 * Returns this so the order can be attached while posting; getOrder gives null if never set.
	 */
	public OrderEvent setOrder(Order order) {
		this.order = order;
		return this;
	}

	public Order getOrder() {
		return order;
	}
}
