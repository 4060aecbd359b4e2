// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * The severity of an event.
 */
public enum EventLevel {
	DEBUG, INFO, WARNING, ERROR,
}
