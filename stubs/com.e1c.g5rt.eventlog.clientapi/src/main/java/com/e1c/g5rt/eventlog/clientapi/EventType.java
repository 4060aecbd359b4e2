// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * The kind of a stored event.
 */
public enum EventType {
	EVENT, START_OPERATION, END_OPERATION,
}
