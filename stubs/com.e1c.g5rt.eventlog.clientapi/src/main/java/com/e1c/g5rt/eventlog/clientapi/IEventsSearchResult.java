// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import java.util.Iterator;

public interface IEventsSearchResult extends Iterator<IEvent>, AutoCloseable {
	@Override
	void close();
}
