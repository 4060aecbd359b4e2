package com.e1c.g5rt.eventlog.nosql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.nosql.InMemoryNoSqlStore;
import com.e1c.g5.datalayer.types.G5DateTimeConstraints;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.eventlog.clientapi.EventId;
import com.e1c.g5rt.eventlog.clientapi.EventImportance;
import com.e1c.g5rt.eventlog.clientapi.EventLevel;
import com.e1c.g5rt.eventlog.clientapi.EventLogException;
import com.e1c.g5rt.eventlog.clientapi.EventName;
import com.e1c.g5rt.eventlog.clientapi.EventOperations;
import com.e1c.g5rt.eventlog.clientapi.EventPath;
import com.e1c.g5rt.eventlog.clientapi.EventType;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterAnd;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterNotEquals;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterOr;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterRange;
import com.e1c.g5rt.eventlog.clientapi.filters.IEventsFilterExpression;
import com.e1c.g5rt.eventlog.common.CommonFilterVisitor;
import com.e1c.g5rt.eventlog.common.Event;
import com.e1c.g5rt.eventlog.common.EventSerializedProperty;
import com.e1c.g5rt.eventlog.common.EventSerializer;
import com.e1c.g5rt.eventlog.common.SchemaInfo;
import com.e1c.g5rt.eventlog.common.ValuesConverter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/**
 * The rules of the library's public classes that the event log's jobs rest on.
 */
class LibraryRulesTest {
	private static final IEventsFilterExpression FILTER = new EventsFilterOr(
			IEventsFilterExpression.equals("a", 1), IEventsFilterExpression.equals("b", 2),
			new EventsFilterAnd(new EventsFilterNotEquals("c", 3), IEventsFilterExpression.equals("d", 4), new EventsFilterRange("e", 5, 6)));

	@Test
	void everySupportedTypeSurvivesSerializationToJson() throws Exception {
		Map<String, Object> properties = new LinkedHashMap<>();
		List<Object> values = List.of(1, 2L, 3.5, (short) 4, 5.5f, "s", (byte) 6, true, Instant.ofEpochMilli(7), Duration.ofNanos(8),
				UUID.randomUUID(), new BigDecimal("1.5E+3"), new EventId(ByteString.wrap(new byte[] {9})), EventName.QUERY, EventLevel.INFO,
				EventPath.ROOT.append(new EventId(ByteString.wrap(new byte[] {10}))), EventType.END_OPERATION,
				EventOperations.ROOT.append(new OperationContextId()), EventImportance.HIGH);
		values.forEach(value -> properties.put("p" + properties.size(), value));

		ObjectMapper mapper = new ObjectMapper();
		String json = mapper.writeValueAsString(EventSerializer.serialize(properties));
		assertEquals(properties, EventSerializer.deserialize(mapper.readValue(json, new TypeReference<List<EventSerializedProperty>>() {})));
	}

	@Test
	void unknownCodesAndUnsupportedTypesComeBackAsStrings() {
		assertEquals(Map.of("p", "v"), EventSerializer.deserialize(List.of(new EventSerializedProperty("p", "zz", "v"))));
		assertEquals(Map.of("p", "2026-01-02"), EventSerializer.deserialize(EventSerializer.serialize(Map.of("p", LocalDate.of(2026, 1, 2)))));
	}

	@Test
	void flagsChooseNaryOrNestedLogicAndBetweenOrBounds() {
		assertEquals("or(eq(a, 1), eq(b, 2), and(not(eq(c, 3)), eq(d, 4), between(e, 5, 6)))",
				FILTER.accept(new CommonFilterVisitor(true, true)).toString());
		assertEquals("or(eq(a, 1), eq(b, 2), and(not(eq(c, 3)), eq(d, 4), and(gte(e, 5), lte(e, 6))))",
				FILTER.accept(new CommonFilterVisitor(true, false)).toString());
		assertEquals("or(or(eq(a, 1), eq(b, 2)), and(and(not(eq(c, 3)), eq(d, 4)), between(e, 5, 6)))",
				FILTER.accept(new CommonFilterVisitor(false, true)).toString());
		assertEquals("or(or(eq(a, 1), eq(b, 2)), and(and(not(eq(c, 3)), eq(d, 4)), and(gte(e, 5), lte(e, 6))))",
				FILTER.accept(new CommonFilterVisitor(false, false)).toString());
	}

	@Test
	void emptyLogicIsRefusedAndOneOperandIsNotWrapped() {
		CommonFilterVisitor visitor = new CommonFilterVisitor(true, true);
		assertThrows(IllegalArgumentException.class, () -> new EventsFilterAnd().accept(visitor));
		assertThrows(IllegalArgumentException.class, () -> new EventsFilterOr().accept(visitor));
		assertEquals("eq(a, 1)", new EventsFilterAnd(IEventsFilterExpression.equals("a", 1)).accept(visitor).toString());
		assertEquals("eq(a, 1)", new EventsFilterOr(IEventsFilterExpression.equals("a", 1)).accept(visitor).toString());
	}

	@Test
	void valuesConvertToAndFromTheStore() {
		Instant instant = Instant.parse("2026-01-01T10:00:00.123456789Z");
		Object stored = ValuesConverter.convertToNoSql(instant);
		assertEquals(instant, ValuesConverter.convertFromNoSql("_Date", stored));
		assertEquals(instant, ValuesConverter.convertMinValueFromNoSql("_Date", stored));
		assertEquals(ValuesConverter.convertToNoSql(G5DateTimeConstraints.MIN_G5_INSTANT), ValuesConverter.convertMinValueToNoSql(Instant.MIN));
		assertEquals(ValuesConverter.convertToNoSql(G5DateTimeConstraints.MAX_G5_INSTANT), ValuesConverter.convertMaxValueToNoSql(Instant.MAX));
		assertEquals(G5DateTimeConstraints.MIN_G5_INSTANT, ValuesConverter.convertMinValueFromNoSql("_Date", LocalDateTime.MIN));
		assertEquals(G5DateTimeConstraints.MAX_G5_INSTANT, ValuesConverter.convertMaxValueFromNoSql("_Date", LocalDateTime.MAX));

		assertEquals(BigDecimal.ONE, ValuesConverter.convertToNoSql(EventType.EVENT));
		assertEquals(EventImportance.HIGH, ValuesConverter.convertFromNoSql("_Importance", ValuesConverter.convertToNoSql(EventImportance.HIGH)));
		assertEquals(5L, ValuesConverter.convertToNoSql(Duration.ofMillis(5)));
		assertEquals(Duration.ofMillis(5), ValuesConverter.convertFromNoSql("_Duration", 5L));
		assertEquals(5L, ValuesConverter.convertFromNoSql("_Num", 5L));
		assertThrows(IllegalArgumentException.class, () -> ValuesConverter.convertToNoSql(LocalDate.of(2026, 1, 1)));
		assertThrows(IllegalArgumentException.class, () -> ValuesConverter.convertFromNoSql("p", LocalDate.of(2026, 1, 1)));
	}

	@Test
	void repositoryRefusesMissingAndMistypedSystemProperties() {
		NoSqlEventLogRepository repository = new NoSqlEventLogRepository(new InMemoryNoSqlStore(), new InMemoryNoSqlStore());
		Map<String, Object> properties = new LinkedHashMap<>(Map.of("_Id", new EventId(ByteString.wrap(new byte[] {1})),
				"_Type", EventType.EVENT, "_Name", EventName.QUERY, "_Importance", EventImportance.LOW));
		assertThrows(IllegalArgumentException.class, () -> repository.register(new Event(properties)));
		properties.put("_Date", "2026-01-01");
		assertThrows(IllegalArgumentException.class, () -> repository.register(new Event(properties)));
	}

	@Test
	void schemaLoadsOneDocumentAndSavesNoZeroCounts() {
		assertThrows(EventLogException.class, () -> SchemaInfo.create(null).getProperties());

		InMemoryNoSqlStore store = new InMemoryNoSqlStore();
		store.save(Map.of("a", 1));
		store.save(Map.of("b", 1));
		assertFalse(SchemaInfo.create(() -> store).tryLoadSchema());

		store.save(Map.of("_Id", 1, "a", 0, "b", 2));
		SchemaInfo schema = SchemaInfo.create(() -> store);
		assertTrue(schema.tryLoadSchema());
		assertEquals(List.of("b"), schema.getProperties());
		schema.saveToStore();
		assertEquals(List.of(Map.of("b", 2)), store.getAllData());
	}
}
