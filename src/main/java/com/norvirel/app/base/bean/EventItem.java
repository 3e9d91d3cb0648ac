package com.norvirel.app.base.bean;

/**
 * An event posted on the EventBus; eventId names it and the objects carry its data.
 */
public class EventItem {
	public int eventId;
	public Object object1;
	public Object object2;

	/**
	 * object1 and object2 start null; the poster fills those the event needs.
	 */
	public EventItem(int eventId) {
		this.eventId = eventId;
	}
}
