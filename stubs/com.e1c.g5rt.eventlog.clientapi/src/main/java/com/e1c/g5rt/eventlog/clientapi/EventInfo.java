// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The properties a caller gives for an event; the event log stamps the rest.
 */
public final class EventInfo {
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public EventInfo(EventName name, EventImportance importance) {
		properties.put("_Name", name); //$NON-NLS-1$
		properties.put("_Importance", importance); //$NON-NLS-1$
	}

	private EventInfo() {
	}

	public EventInfo setProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	public Map<String, Object> getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	/**
	 * Copies the event's properties but the excluded ones.
	 */
	public static EventInfo clone(IEvent event, Set<String> excluded) {
		EventInfo result = new EventInfo();
		event.getProperties().forEach((name, value) -> {
			if (!excluded.contains(name)) {
				result.properties.put(name, value);
			}
		});
		return result;
	}
}
