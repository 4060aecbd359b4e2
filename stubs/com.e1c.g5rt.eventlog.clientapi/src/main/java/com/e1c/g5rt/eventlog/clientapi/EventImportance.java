// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * How much an event matters.
 */
public enum EventImportance {
	LOW, NORMAL, HIGH,
}
