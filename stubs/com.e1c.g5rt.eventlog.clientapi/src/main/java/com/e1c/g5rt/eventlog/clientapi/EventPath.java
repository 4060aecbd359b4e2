// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import java.util.List;

/**
 * The start event ids of the operations that hold an event, from the outermost.
 */
public final class EventPath extends IdChain<EventId> {
	public static final EventPath ROOT = new EventPath(List.of());

	private EventPath(List<EventId> ids) {
		super(ids);
	}

	public EventPath append(EventId id) {
		return new EventPath(appended(id));
	}

	public static EventPath deserialize(String value) {
		return new EventPath(parse(value, EventId::deserialize));
	}
}
