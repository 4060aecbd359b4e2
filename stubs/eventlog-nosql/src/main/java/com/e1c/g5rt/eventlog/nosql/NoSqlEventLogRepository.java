// Stand-in for the NoSQL event log module, the library's caller, which can't be had: joins the library's parts over a NoSQL store.
package com.e1c.g5rt.eventlog.nosql;

import com._1c.dmf.nosql.INoSqlStore;
import com._1c.dmf.nosql.InMemoryNoSqlStore;
import com._1c.dmf.nosql.NoSqlQueryOptions;
import com._1c.dmf.nosql.expression.INoSqlExpression;
import com._1c.dmf.nosql.expression.NoSqlExpressions;
import com.e1c.g5rt.datalayer.eapi.INoSqlStoreInfo;
import com.e1c.g5rt.eventlog.clientapi.FindOptions;
import com.e1c.g5rt.eventlog.clientapi.IEvent;
import com.e1c.g5rt.eventlog.clientapi.IEventsSearchResult;
import com.e1c.g5rt.eventlog.clientapi.ShrinkSettings;
import com.e1c.g5rt.eventlog.clientapi.filters.IEventsFilterExpression;
import com.e1c.g5rt.eventlog.common.CommonFilterVisitor;
import com.e1c.g5rt.eventlog.common.EventLogRepositoryBase;
import com.e1c.g5rt.eventlog.common.EventsSearchResult;
import com.e1c.g5rt.eventlog.common.ISchemaInfo;
import com.e1c.g5rt.eventlog.common.SchemaInfo;
import com.e1c.g5rt.eventlog.common.ValuesConverter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java8.util.function.Supplier;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;

/**
 * Keeps events in one store and the saved schema in another.
 */
public final class NoSqlEventLogRepository extends EventLogRepositoryBase {
	private static final CommonFilterVisitor FILTER_VISITOR = new CommonFilterVisitor(true, true);

	private final InMemoryNoSqlStore eventsStore;
	private final Supplier<INoSqlStore> schemaStoreSupplier;
	private volatile ISchemaInfo schemaInfo;

	public NoSqlEventLogRepository(InMemoryNoSqlStore eventsStore, INoSqlStore schemaStore) {
		this.eventsStore = eventsStore;
		this.schemaStoreSupplier = () -> schemaStore;
		this.schemaInfo = SchemaInfo.create(schemaStoreSupplier);
	}

	@Override
	protected void registerImpl(IEvent event) {
		Map<String, Object> document = toNoSql(event.getProperties());
		schemaInfo.beforeEventSave(document);
		eventsStore.save(document);
	}

	@Override
	public void importData(List<Map<String, Object>> documents) {
		for (Map<String, Object> document : documents) {
			eventsStore.save(toNoSql(document));
		}
	}

	/**
	 * A null filter finds every event.
	 */
	@Override
	public IEventsSearchResult find(IEventsFilterExpression filterExpression, FindOptions options) {
		INoSqlExpression expression = filterExpression == null ? null : filterExpression.accept(FILTER_VISITOR);
		return new EventsSearchResult(eventsStore.executeQuery(expression, new NoSqlQueryOptions(options.getLimit())));
	}

	@Override
	public void shrink(ShrinkSettings settings) {
		deleteBefore(settings.getKeepFrom());
	}

	/**
	 * Removes the events dated up to the end of the given day, UTC.
	 */
	@Override
	public void trim(LocalDate date) {
		deleteBefore(date.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant());
	}

	@Override
	public void clear() {
		eventsStore.clear();
		schemaInfo.onClear();
	}

	@Override
	public ISchemaInfo getSchemaInfo() {
		return schemaInfo;
	}

	/**
	 * Counts the names anew in a new SchemaInfo, which is not ready until the scan ends.
	 */
	@Override
	public void computeSchema() {
		ISchemaInfo previous = schemaInfo;
		schemaInfo = SchemaInfo.create(schemaStoreSupplier);
		previous.close();
		schemaInfo.computeSchema(eventsStore);
	}

	@Override
	public INoSqlStoreInfo getNoSqlConnectionInfo() {
		return eventsStore;
	}

	private void deleteBefore(Instant instant) {
		eventsStore.delete(NoSqlExpressions.not(
				NoSqlExpressions.gte("_Date", ValuesConverter.convertToNoSql(instant)))); //$NON-NLS-1$
	}

	private static Map<String, Object> toNoSql(Map<String, Object> properties) {
		Map<String, Object> document = new LinkedHashMap<>();
		properties.forEach((name, value) -> document.put(name, ValuesConverter.convertToNoSql(value)));
		return document;
	}
}
