// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * The names of events the runtime registers.
 */
public enum EventName {
	SESSION_START,
	SESSION_FINISH,
	TRANSACTION,
	DATA_CHANGE,
	QUERY,
	;

	/**
	 * Reads a name as a NoSQL store keeps it: by constant name.
	 */
	public static EventName valueOfNosql(String value) {
		return valueOf(value);
	}
}
