// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import java.util.Map;

import org.threeten.bp.Instant;

public interface IEvent {
	EventId id();

	Instant datetime();

	Map<String, Object> getProperties();
}
