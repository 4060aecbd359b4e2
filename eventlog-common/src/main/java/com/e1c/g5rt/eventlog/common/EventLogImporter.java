/*
 * Passes pages of event properties straight into the repository and recomputes the repository
 * schema on close, so it should be closed after the last page.
 */
package com.e1c.g5rt.eventlog.common;

import com.e1c.g5rt.eventlog.clientapi.EventImportPage;
import com.e1c.g5rt.eventlog.clientapi.IEventsImporter;
import com.e1c.g5rt.utils.common.G5Preconditions;

final public class EventLogImporter implements IEventsImporter {
	private final IEventLogRepository repository;

	EventLogImporter(IEventLogRepository repository) {
		this.repository = repository;
	}
	
	@Override
	public void importData(EventImportPage eventImportPage) {
		G5Preconditions.checkArgumentNotNull(eventImportPage);
		
		repository.importData(eventImportPage.getEventProperties());
	}

	@Override
	public void close() {
		// пересчитываем схему после импорта
		repository.computeSchema();
	}

}
