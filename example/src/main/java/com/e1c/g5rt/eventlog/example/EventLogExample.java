/*
 * Drives the event log API end to end over two fresh in-memory stores. It registers plain events,
 * opens an operation with a nested one, registers an event inside the nested one and finishes the
 * outer one. It then searches with and without filters, reads one event by id, imports a prepared
 * event, lists property names and trims. Each step prints the properties of the events it got. The
 * service, every search result and the importer are closed by try-with-resources.
 */
package com.e1c.g5rt.eventlog.example;

import com._1c.dmf.nosql.InMemoryNoSqlStore;
import com.e1c.g5rt.eventlog.clientapi.EventId;
import com.e1c.g5rt.eventlog.clientapi.EventImportPage;
import com.e1c.g5rt.eventlog.clientapi.EventImportance;
import com.e1c.g5rt.eventlog.clientapi.EventInfo;
import com.e1c.g5rt.eventlog.clientapi.EventName;
import com.e1c.g5rt.eventlog.clientapi.EventType;
import com.e1c.g5rt.eventlog.clientapi.IEvent;
import com.e1c.g5rt.eventlog.clientapi.IEventLog;
import com.e1c.g5rt.eventlog.clientapi.IEventsImporter;
import com.e1c.g5rt.eventlog.clientapi.IEventsSearchResult;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterAnd;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterEquals;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterRange;
import com.e1c.g5rt.eventlog.nosql.NoSqlEventLogService;

import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;

/**
 * Registers, finds, imports and trims events through IEventLog over in-memory stores.
 */
public final class EventLogExample {
	public static void main(String[] args) throws InterruptedException {
		// Both stores start empty, so every run starts from no events; the service is closed when
		// main returns or throws.
		try (NoSqlEventLogService service = new NoSqlEventLogService(new InMemoryNoSqlStore(), new InMemoryNoSqlStore(), Instant::now)) {
			IEventLog log = service.eventLog();
			// Taken before any registration, so the range filter below, from start to now, covers
			// the events registered in between.
			Instant start = Instant.now();

			print("registered", log.register(new EventInfo(EventName.SESSION_START, EventImportance.NORMAL).setProperty("user", "alice"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Kept so that its id can be read back by get further down.
			IEvent query = log.register(new EventInfo(EventName.QUERY, EventImportance.LOW).setProperty("rows", 3)); //$NON-NLS-1$
			print("registered", query); //$NON-NLS-1$

			OperationContextId transaction = log.startOperation(new EventInfo(EventName.TRANSACTION, EventImportance.HIGH));
			// Passing transaction as the second argument makes this operation a child of it.
			OperationContextId nested = log.startOperation(new EventInfo(EventName.TRANSACTION, EventImportance.NORMAL), transaction);
			print("registered in the nested operation", log.register(new EventInfo(EventName.DATA_CHANGE, EventImportance.NORMAL).setProperty("table", "orders"), nested)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The modifier gets the end event's EventInfo before it is written and adds
			// result=committed to it.
			log.finishOperation(transaction, info -> info.setProperty("result", "committed")); //$NON-NLS-1$ //$NON-NLS-2$
			print("all events", log.find()); //$NON-NLS-1$

			// EventsFilterAnd requires both conditions, so an event must have _Name DATA_CHANGE
			// and a _Date from start to now, both ends included.
			print("data changes since the start", log.find(new EventsFilterAnd( //$NON-NLS-1$
					new EventsFilterEquals("_Name", EventName.DATA_CHANGE), //$NON-NLS-1$
					new EventsFilterRange("_Date", start, Instant.now())))); //$NON-NLS-1$
			print("got by id", log.get(query.id())); //$NON-NLS-1$

			try (IEventsImporter importer = log.createImporter()) {
				// Unlike register, the imported map gives every property itself, including _Id,
				// _Date and _Type. Map.of rejects null values and duplicate keys.
				importer.importData(new EventImportPage(List.of(Map.of(
						"_Id", EventId.deserialize("AAAAAAAAAAAAAAAAAAAAAQ=="), //$NON-NLS-1$ //$NON-NLS-2$
						"_Date", Instant.parse("2020-01-01T12:00:00Z"), //$NON-NLS-1$ //$NON-NLS-2$
						"_Type", EventType.EVENT, //$NON-NLS-1$
						"_Name", EventName.SESSION_FINISH, //$NON-NLS-1$
						"_Importance", EventImportance.NORMAL, //$NON-NLS-1$
						"imported", true)))); //$NON-NLS-1$
			}
			print("after the import", log.find()); //$NON-NLS-1$
			// A timeout of 0 waits as long as it takes, which is why main declares
			// InterruptedException.
			System.out.println("property names: " + log.getProperties(0)); //$NON-NLS-1$

			log.trim(LocalDate.of(2020, 1, 1));
			print("after trimming 2020-01-01", log.find()); //$NON-NLS-1$
		}
	}

	private static void print(String step, IEvent event) {
		System.out.println(step + ": " + event.getProperties()); //$NON-NLS-1$
	}

	private static void print(String step, IEventsSearchResult events) {
		System.out.println(step + ":"); //$NON-NLS-1$
		// Closes the search result once every event is printed; the parameter can be the resource
		// because it is effectively final.
		try (events) {
			events.forEachRemaining(event -> System.out.println("  " + event.getProperties())); //$NON-NLS-1$
		}
	}
}
