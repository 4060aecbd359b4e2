// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

public class EventLogException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EventLogException(String message) {
		super(message);
	}
}
