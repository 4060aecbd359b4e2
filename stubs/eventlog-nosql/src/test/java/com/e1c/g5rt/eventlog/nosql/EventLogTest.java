package com.e1c.g5rt.eventlog.nosql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.dmf.nosql.InMemoryNoSqlStore;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.eventlog.clientapi.EventId;
import com.e1c.g5rt.eventlog.clientapi.EventImportPage;
import com.e1c.g5rt.eventlog.clientapi.EventImportance;
import com.e1c.g5rt.eventlog.clientapi.EventInfo;
import com.e1c.g5rt.eventlog.clientapi.EventName;
import com.e1c.g5rt.eventlog.clientapi.EventOperations;
import com.e1c.g5rt.eventlog.clientapi.EventPath;
import com.e1c.g5rt.eventlog.clientapi.EventType;
import com.e1c.g5rt.eventlog.clientapi.FindOptions;
import com.e1c.g5rt.eventlog.clientapi.IEvent;
import com.e1c.g5rt.eventlog.clientapi.IEventLogWithConnectionInfo;
import com.e1c.g5rt.eventlog.clientapi.IEventsImporter;
import com.e1c.g5rt.eventlog.clientapi.IEventsSearchResult;
import com.e1c.g5rt.eventlog.clientapi.IllegalEventPropertyException;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.eventlog.clientapi.ShrinkSettings;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterAnd;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterNotEquals;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterOr;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterRange;
import com.e1c.g5rt.eventlog.clientapi.filters.IEventsFilterExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;

/**
 * The event log's jobs through the service and repository that join the library over in-memory stores.
 */
class EventLogTest {
	private final InMemoryNoSqlStore events = new InMemoryNoSqlStore();
	private final InMemoryNoSqlStore schema = new InMemoryNoSqlStore();
	private Instant now = Instant.parse("2026-01-01T10:00:00Z");
	private NoSqlEventLogService service = new NoSqlEventLogService(events, schema, () -> now);
	private final IEventLogWithConnectionInfo log = service.eventLog();

	@AfterEach
	void close() {
		service.close();
	}

	@Test
	void registeredEventsComeBackStampedAndNested() {
		IEvent top = log.register(info(EventName.QUERY).setProperty("rows", 3));
		OperationContextId operation = log.startOperation(info(EventName.TRANSACTION));
		IEvent start = log.getStartEvent(operation);
		IEvent nested = log.register(info(EventName.DATA_CHANGE), operation);

		assertEquals(Map.of("_Id", top.id(), "_Date", now, "_Type", EventType.EVENT, "_Name", EventName.QUERY,
				"_Importance", EventImportance.NORMAL, "rows", 3), log.get(top.id()).getProperties());
		Map<String, Object> found = log.get(nested.id()).getProperties();
		assertEquals(start.id(), found.get("_Parent"));
		assertEquals(EventPath.ROOT.append(start.id()), found.get("_Path"));
		assertEquals(EventOperations.ROOT.append(operation), found.get("_Operations"));
	}

	@Test
	void finishingAnOperationEndsItsInnerOnesFirst() {
		OperationContextId a = log.startOperation(info(EventName.TRANSACTION));
		OperationContextId b = log.startOperation(info(EventName.TRANSACTION), a);
		EventId aStart = log.getStartEvent(a).id();
		EventId bStart = log.getStartEvent(b).id();
		IEvent inB = log.register(info(EventName.DATA_CHANGE), b);
		now = now.plusSeconds(2);
		log.finishOperation(a, end -> end.setProperty("result", "ok"));

		List<IEvent> ends = list(log.find(IEventsFilterExpression.equals("_Type", EventType.END_OPERATION)));
		assertEquals(List.of(bStart, aStart), List.of(ends.get(0).getProperties().get("_EndOf"), ends.get(1).getProperties().get("_EndOf")));
		assertEquals(Duration.ofSeconds(2), ends.get(1).getProperties().get("_Duration"));
		assertEquals("ok", ends.get(1).getProperties().get("result"));
		assertEquals(EventPath.ROOT.append(aStart), ends.get(0).getProperties().get("_Path"));
		assertEquals(EventPath.ROOT.append(aStart).append(bStart), log.get(inB.id()).getProperties().get("_Path"));
		assertNull(log.getStartEvent(a));
		assertNull(log.getStartEvent(b));
	}

	@Test
	void findSelectsByFilterAndLimit() {
		IEvent query = log.register(new EventInfo(EventName.QUERY, EventImportance.LOW));
		now = now.plusSeconds(10);
		IEvent change = log.register(new EventInfo(EventName.DATA_CHANGE, EventImportance.HIGH));
		now = now.plusSeconds(10);
		IEvent session = log.register(new EventInfo(EventName.SESSION_START, EventImportance.HIGH));

		IEventsFilterExpression filter = new EventsFilterOr(
				new EventsFilterAnd(new EventsFilterNotEquals("_Name", EventName.QUERY), new EventsFilterRange("_Date", Instant.MIN, change.datetime())),
				IEventsFilterExpression.equals("_Importance", EventImportance.LOW));
		assertEquals(List.of(query.id(), change.id()), ids(log.find(filter)));
		assertEquals(List.of(query.id()), ids(log.find(FindOptions.createWithLimit(1))));
		assertEquals(List.of(change.id(), session.id()), ids(log.findExportData(
				IEventsFilterExpression.equals("_Importance", EventImportance.HIGH), FindOptions.createDefault())));
	}

	@Test
	void importedPagesAreFoundAndNamedAfterClose() throws InterruptedException {
		assertEquals(List.of(), log.getProperties(0));
		try (IEventsImporter importer = log.createImporter()) {
			importer.importData(new EventImportPage(List.of(imported(1, "a"))));
			importer.importData(new EventImportPage(List.of(imported(2, "b"))));
		}
		assertEquals(List.of(eventId(1), eventId(2)), ids(log.find()));
		assertEquals(Set.of("a", "b"), Set.copyOf(log.getProperties(0)));
	}

	@Test
	void trimShrinkAndClearRemoveOldEvents() throws InterruptedException {
		log.register(info(EventName.QUERY).setProperty("rows", 1));
		now = Instant.parse("2026-01-02T23:59:59.999999999Z");
		log.register(info(EventName.QUERY));
		now = Instant.parse("2026-01-03T00:00:00Z");
		IEvent third = log.register(info(EventName.QUERY));
		now = now.plusSeconds(1);
		IEvent fourth = log.register(info(EventName.QUERY));

		log.trim(LocalDate.of(2026, 1, 2));
		assertEquals(List.of(third.id(), fourth.id()), ids(log.find()));
		log.shrink(new ShrinkSettings(fourth.datetime()));
		assertEquals(List.of(fourth.id()), ids(log.find()));
		log.clear();
		assertEquals(List.of(), ids(log.find()));
		assertEquals(List.of(), log.getProperties(0));
	}

	@Test
	void propertyNamesSurviveCloseAndReopen() throws InterruptedException {
		log.register(info(EventName.QUERY).setProperty("rows", 1).setProperty("_Num", 7L));
		log.register(info(EventName.QUERY).setProperty("text", "select"));
		assertEquals(Set.of("rows", "text"), Set.copyOf(log.getProperties(0)));

		service.close();
		// A new events store: the names can only come from the saved schema.
		service = new NoSqlEventLogService(new InMemoryNoSqlStore(), schema, () -> now);
		assertEquals(Set.of("rows", "text"), Set.copyOf(service.eventLog().getPropertiesImmediately()));
	}

	@Test
	void connectionInfoIsTheEventsStore() {
		assertSame(events, log.getNoSqlConnectionInfo());
	}

	@Test
	void stampedPropertiesAndClosedOperationsAreRefused() {
		assertThrows(IllegalEventPropertyException.class, () -> log.register(info(EventName.QUERY).setProperty("_Id", eventId(1))));
		assertThrows(IllegalEventPropertyException.class, () -> log.startOperation(info(EventName.QUERY).setProperty("_Date", now)));
		assertThrows(IllegalArgumentException.class, () -> log.register(info(EventName.QUERY), new OperationContextId()));

		OperationContextId operation = log.startOperation(info(EventName.TRANSACTION));
		log.finishOperation(operation);
		assertThrows(IllegalArgumentException.class, () -> log.finishOperation(operation));
		assertThrows(IllegalArgumentException.class, () -> log.startOperation(info(EventName.QUERY), operation));
		assertEquals(2, ids(log.find()).size());
	}

	private static EventInfo info(EventName name) {
		return new EventInfo(name, EventImportance.NORMAL);
	}

	private static EventId eventId(int value) {
		return new EventId(ByteString.wrap(new byte[] {(byte) value}));
	}

	private Map<String, Object> imported(int id, String property) {
		return Map.of("_Id", eventId(id), "_Date", now, "_Type", EventType.EVENT, "_Name", EventName.QUERY,
				"_Importance", EventImportance.NORMAL, property, true);
	}

	private static List<IEvent> list(IEventsSearchResult result) {
		List<IEvent> events = new ArrayList<>();
		try (result) {
			result.forEachRemaining(events::add);
		}
		return events;
	}

	private static List<EventId> ids(IEventsSearchResult result) {
		List<EventId> ids = new ArrayList<>();
		list(result).forEach(event -> ids.add(event.id()));
		return ids;
	}
}
