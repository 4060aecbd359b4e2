// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import com.e1c.g5rt.bytes.ByteString;

/**
 * The identifier of an event.
 */
public final class EventId extends BytesId {
	public EventId(ByteString bytes) {
		super(bytes);
	}

	public ByteString serializeToByteString() {
		return bytes;
	}

	/**
	 * Reads the form written by serializeToBase64String.
	 */
	public static EventId deserialize(String value) {
		return new EventId(fromBase64(value));
	}
}
