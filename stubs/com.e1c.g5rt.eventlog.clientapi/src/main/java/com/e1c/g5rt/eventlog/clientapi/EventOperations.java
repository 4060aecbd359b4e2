// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import java.util.List;

/**
 * The context ids of the operations that hold an event, from the outermost.
 */
public final class EventOperations extends IdChain<OperationContextId> {
	public static final EventOperations ROOT = new EventOperations(List.of());

	private EventOperations(List<OperationContextId> ids) {
		super(ids);
	}

	public EventOperations append(OperationContextId id) {
		return new EventOperations(appended(id));
	}

	public static EventOperations deserialize(String value) {
		return new EventOperations(parse(value, OperationContextId::deserialize));
	}
}
