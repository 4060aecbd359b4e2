// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

import com.e1c.g5rt.eventlog.clientapi.filters.IEventsFilterExpression;

import java.util.List;

import org.threeten.bp.LocalDate;

/**
 * Registers events and operations and finds them again.
 */
public interface IEventLog {
	OperationContextId startOperation(EventInfo eventInfo);

	OperationContextId startOperation(EventInfo eventInfo, OperationContextId operationContextId);

	void finishOperation(OperationContextId operationContextId, IFinishOperationEventModifier modifier);

	void finishOperation(OperationContextId operationContextId);

	IEvent register(EventInfo eventInfo);

	IEvent register(EventInfo eventInfo, OperationContextId operationContextId);

	IEventsImporter createImporter();

	void shrink(ShrinkSettings settings);

	void trim(LocalDate safepointDate);

	IEventsSearchResult find(IEventsFilterExpression filter, FindOptions findOptions);

	IEventsSearchResult find(IEventsFilterExpression filter);

	IEventsSearchResult find(FindOptions findOptions);

	IEventsSearchResult find();

	IEventsSearchResult findExportData(IEventsFilterExpression filter, FindOptions findOptions);

	IEvent get(EventId id);

	IEvent getStartEvent(OperationContextId operationContextId);

	void clear();

	/**
	 * Waits up to timeout milliseconds for the property names, 0 for as long as it takes.
	 */
	List<String> getProperties(long timeout) throws InterruptedException;

	List<String> getPropertiesImmediately();
}
