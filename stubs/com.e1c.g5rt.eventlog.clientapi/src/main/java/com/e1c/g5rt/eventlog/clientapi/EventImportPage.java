// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import java.util.List;
import java.util.Map;

/**
 * A page of events to import, each given by all its properties.
 */
public final class EventImportPage {
	private final List<Map<String, Object>> eventProperties;

	public EventImportPage(List<Map<String, Object>> eventProperties) {
		this.eventProperties = eventProperties;
	}

	public List<Map<String, Object>> getEventProperties() {
		return eventProperties;
	}
}
