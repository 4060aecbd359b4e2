// Stand-in for the NoSQL event log module, the library's caller, which can't be had: opens the event log over its stores.
package com.e1c.g5rt.eventlog.nosql;

import com._1c.dmf.nosql.INoSqlStore;
import com._1c.dmf.nosql.InMemoryNoSqlStore;
import com.e1c.g5rt.eventlog.clientapi.IEventLogWithConnectionInfo;
import com.e1c.g5rt.eventlog.common.DefaultEventLog;
import com.e1c.g5rt.eventlog.common.IEventLogService;
import com.e1c.g5rt.eventlog.common.ISchemaInfo;
import com.e1c.g5rt.utils.common.time.ITimeService;

/**
 * Loads the schema saved in the schema store, or else computes it from the events, and saves it
 * again on close.
 */
public final class NoSqlEventLogService implements IEventLogService {
	private final NoSqlEventLogRepository repository;
	private final DefaultEventLog eventLog;

	public NoSqlEventLogService(InMemoryNoSqlStore eventsStore, INoSqlStore schemaStore, ITimeService timeService) {
		repository = new NoSqlEventLogRepository(eventsStore, schemaStore);
		if (!repository.getSchemaInfo().tryLoadSchema()) {
			repository.computeSchema();
		}
		eventLog = new DefaultEventLog(timeService, repository);
	}

	@Override
	public IEventLogWithConnectionInfo eventLog() {
		return eventLog;
	}

	@Override
	public void close() {
		ISchemaInfo schemaInfo = repository.getSchemaInfo();
		schemaInfo.saveToStore();
		schemaInfo.close();
	}
}
