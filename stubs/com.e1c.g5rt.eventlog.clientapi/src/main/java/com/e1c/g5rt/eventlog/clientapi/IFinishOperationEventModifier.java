// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * Changes the properties of an operation's end event before it is written.
 */
public interface IFinishOperationEventModifier {
	void modify(EventInfo eventInfo);
}
