// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * An event was given a property it must not have.
 */
public class IllegalEventPropertyException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	public IllegalEventPropertyException(String propertyName) {
		super(propertyName);
	}
}
