// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: one event handed to an EMEventListener. getData() is the EMMessage for EventNewMessage, the
// List<EMMessage> that arrived while logged out for EventOfflineMessage, and null for
// EventConversationListChanged.
package com.easemob;

public class EMNotifierEvent {

	/**
	 * Only three kinds here; EaseMob's enum also has EventReadAck and EventDeliveryAck.
	 */
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
