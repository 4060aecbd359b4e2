/*
 * Records events and nested operations into an event-log repository, and forwards searches, schema
 * queries and maintenance to it. register builds and stores one event. startOperation stores a
 * start event, wraps it in an OperationContext kept in a concurrent map under a new id, and
 * returns that id so later calls can nest events or operations under it. finishOperation first
 * finishes inner operations, then writes an end event and drops the context from the map. Every
 * built event gets a generated _Id, _Date and _Type, and nested events also carry the parent's
 * start id, path and operations.
 */
package com.e1c.g5rt.eventlog.common;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.datalayer.eapi.INoSqlStoreInfo;
import com.e1c.g5rt.eventlog.clientapi.EventId;
import com.e1c.g5rt.eventlog.clientapi.EventInfo;
import com.e1c.g5rt.eventlog.clientapi.EventOperations;
import com.e1c.g5rt.eventlog.clientapi.EventPath;
import com.e1c.g5rt.eventlog.clientapi.EventType;
import com.e1c.g5rt.eventlog.clientapi.FindOptions;
import com.e1c.g5rt.eventlog.clientapi.IEvent;
import com.e1c.g5rt.eventlog.clientapi.IEventLogWithConnectionInfo;
import com.e1c.g5rt.eventlog.clientapi.IEventsImporter;
import com.e1c.g5rt.eventlog.clientapi.IEventsSearchResult;
import com.e1c.g5rt.eventlog.clientapi.IFinishOperationEventModifier;
import com.e1c.g5rt.eventlog.clientapi.IllegalEventPropertyException;
import com.e1c.g5rt.eventlog.clientapi.OperationContextId;
import com.e1c.g5rt.eventlog.clientapi.ShrinkSettings;
import com.e1c.g5rt.eventlog.clientapi.filters.IEventsFilterExpression;
import com.e1c.g5rt.utils.common.Converter;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.e1c.g5rt.utils.common.UuidUtil;
import com.e1c.g5rt.utils.common.time.ITimeService;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;

final public class DefaultEventLog implements IEventLogWithConnectionInfo {
	/**
	 * Message of every IllegalArgumentException for an id that is not in operations, because it
	 * was either never started or already finished.
	 */
	private final static String INVALID_OPERATION_CONTEXT_ID_VALUE = "Invalid operation context id value"; //$NON-NLS-1$
	
	private final ITimeService timeService;
	private final IEventLogRepository repository;
	/**
	 * Holds live operations keyed by id. An entry is added after the start event is stored and
	 * removed after the end event is stored, so a finished id is rejected from then on.
	 */
	private final Map<OperationContextId, OperationContext> operations = new ConcurrentHashMap<>();

	public DefaultEventLog(ITimeService timeService, IEventLogRepository repository) {
		this.timeService = timeService;
		this.repository = repository;
	}

	@Override
	public OperationContextId startOperation(EventInfo eventInfo) {
		G5Preconditions.checkArgumentNotNull(eventInfo);
		
		return startOperationImpl(eventInfo, null);
	}

	@Override
	public OperationContextId startOperation(EventInfo eventInfo, OperationContextId operationContextId) {
		G5Preconditions.checkArgumentNotNull(eventInfo);
		G5Preconditions.checkArgumentNotNull(operationContextId);
		
		// The parent must still be live; an unknown or finished id is rejected.
		OperationContext parentOperationContext = operations.get(operationContextId);
		if (parentOperationContext == null) {
			throw new IllegalArgumentException(INVALID_OPERATION_CONTEXT_ID_VALUE);
		}
		return startOperationImpl(eventInfo, parentOperationContext);
	}

	@Override
	public void finishOperation(OperationContextId operationContextId, IFinishOperationEventModifier modifier) {
		G5Preconditions.checkArgumentNotNull(operationContextId);
		G5Preconditions.checkArgumentNotNull(modifier);

		OperationContext operationContext = operations.get(operationContextId);
		if (operationContext == null) {
			throw new IllegalArgumentException(INVALID_OPERATION_CONTEXT_ID_VALUE);
		}
		finishOperationImpl(operationContext, modifier);
	}

	@Override
	public void finishOperation(OperationContextId operationContextId) {
		G5Preconditions.checkArgumentNotNull(operationContextId);

		OperationContext operationContext = operations.get(operationContextId);
		if (operationContext == null) {
			throw new IllegalArgumentException(INVALID_OPERATION_CONTEXT_ID_VALUE);
		}
		finishOperationImpl(operationContext, null);
	}

	@Override
	public IEvent register(EventInfo eventInfo) {
		G5Preconditions.checkArgumentNotNull(eventInfo);
		
		return registerImpl(eventInfo, null);
	}

	@Override
	public IEvent register(EventInfo eventInfo, OperationContextId operationContextId) {
		G5Preconditions.checkArgumentNotNull(eventInfo);
		
		OperationContext parentOperationContext = operations.get(operationContextId);
		if (parentOperationContext == null) {
			throw new IllegalArgumentException(INVALID_OPERATION_CONTEXT_ID_VALUE);
		}
		return registerImpl(eventInfo, parentOperationContext);
	}

	@Override
	public IEventsImporter createImporter() {
		return new EventLogImporter(repository);
	}

	@Override
	public void shrink(ShrinkSettings settings) {
		repository.shrink(settings);
	}

	@Override
	public void trim(LocalDate safepointDate) {
		repository.trim(safepointDate);
	}

	@Override
	public IEventsSearchResult find(IEventsFilterExpression filter, FindOptions findOptions) {
		return repository.find(filter, findOptions);
	}

	@Override
	public IEventsSearchResult find(IEventsFilterExpression filter) {
		// Without options, the default find options apply; the overloads without a filter pass
		// null as the filter to the repository.
		return repository.find(filter, FindOptions.createDefault());
	}

	@Override
	public IEventsSearchResult find(FindOptions findOptions) {
		return repository.find(null, findOptions);
	}

	@Override
	public IEventsSearchResult find() {
		return repository.find(null, FindOptions.createDefault());
	}

	@Override
	public IEventsSearchResult findExportData(IEventsFilterExpression filter, FindOptions findOptions) {
		return repository.getExportData(filter, findOptions);
	}

	@Override
	public @Nullable IEvent get(EventId id) {
		// Looks an event up by its generated _Id with a limit of one. Try-with-resources closes
		// the result, and null is returned when nothing matches.
		try (IEventsSearchResult searchResult = find(IEventsFilterExpression.equals("_Id", id), FindOptions.createWithLimit(1))) { //$NON-NLS-1$
			return searchResult.hasNext() ? searchResult.next() : null;
		}
	}

	@Override
	public @Nullable IEvent getStartEvent(OperationContextId operationContextId) {
		// Only live operations are in the map, so a finished operation yields null here.
		OperationContext context = operations.get(operationContextId);
		if (context == null)
			return null;
		return context.startEvent();
	}

	@Override
	public void clear() {
		repository.clear();
	}

	@Override
	public List<String> getProperties(long timeout) throws InterruptedException{
		if (!repository.getSchemaInfo().isSchemaReady()) {
			// A timeout of 0 waits with no limit through the schema info. Otherwise the code waits
			// on the schema info object's monitor until the schema is ready or the deadline
			// passes, so a wakeup before readiness does not end the wait early.
			if (timeout == 0)
				repository.getSchemaInfo().waitSchemaToBeReady();
			else {
				synchronized(repository.getSchemaInfo()) {
					long timeToStop = System.currentTimeMillis() + timeout;
					do {
						// Math.max keeps every wait at 1 ms or more, because wait(0) would block
						// with no limit once the remaining time reaches zero. For example, a
						// timeout of 500 with 480 ms already spent gives wait(20).
						repository.getSchemaInfo().wait(Math.max(1, timeToStop - System.currentTimeMillis()));
					} while (!repository.getSchemaInfo().isSchemaReady() && System.currentTimeMillis() < timeToStop);
				}
			}
		}
		// The result is still null if the schema was not ready by the deadline.
		return getPropertiesImmediately();
	}

	@Override
	public List<String> getPropertiesImmediately() {
		// Returns null, not an empty list, while the schema is not ready.
		return repository.getSchemaInfo().isSchemaReady() ? repository.getSchemaInfo().getProperties() : null;
	}

	private static EventId generateEventId() {
		// The id is the byte form of a random UUID.
		return new EventId(ByteString.wrap(Converter.uuidToBytes(UuidUtil.createRandomUUID())));
	}
	
	private OperationContext createOperationContext(Event event, @Nullable OperationContext parent) {
		return new OperationContext(new OperationContextId(), event, parent);
	}
	
	/**
	 * Rejects caller properties that buildEvent generates itself, with an exception that names the
	 * property.
	 */
	private void validate(EventInfo eventInfo) {
		if (eventInfo.getProperties().containsKey("_Id")) { //$NON-NLS-1$
			throw new IllegalEventPropertyException("_Id"); //$NON-NLS-1$
		}
		if (eventInfo.getProperties().containsKey("_Date")) { //$NON-NLS-1$
			throw new IllegalEventPropertyException("_Date"); //$NON-NLS-1$
		}
	}
	
	private Event buildEvent(EventInfo eventInfo, EventType type, @Nullable OperationContext parent) {
		// Caller properties go first, then the generated ones; ImmutableMap.Builder fails at
		// build() on any duplicate key.
		ImmutableMap.Builder<String, Object> propertiesBuilder = ImmutableMap.<String, Object>builder()
				.putAll(eventInfo.getProperties())
				.put("_Id", generateEventId()) //$NON-NLS-1$
				.put("_Date", timeService.now()) //$NON-NLS-1$
				.put("_Type", type) //$NON-NLS-1$
				;
		// A nested event takes the parent's path and operations unchanged; only a started
		// operation's own context appends to them.
		if (parent != null) {
			propertiesBuilder.put("_Parent", parent.startEvent().id()); //$NON-NLS-1$
			propertiesBuilder.put("_Path", parent.path()); //$NON-NLS-1$
			propertiesBuilder.put("_Operations", parent.operations()); //$NON-NLS-1$
		}
		return new Event(propertiesBuilder.build());
	}
	
	private IEvent registerImpl(EventInfo eventInfo, @Nullable OperationContext operationContext) {
		validate(eventInfo);
		Event event = buildEvent(eventInfo, EventType.EVENT, operationContext);		
		// The repository requires _Name and _Importance, and here they come only from the caller's
		// properties.
		repository.register(event);
		return event;
	}
	
	private OperationContextId startOperationImpl(EventInfo eventInfo, @Nullable OperationContext parentOperationContext) {
		validate(eventInfo);
		Event event = buildEvent(eventInfo, EventType.START_OPERATION, parentOperationContext);
		// Creating the context registers it with the parent, which throws if the parent is already
		// finishing. The start event is stored next, and only then is the context put in the map,
		// so its id cannot be used before the start event is written.
		OperationContext context = createOperationContext(event, parentOperationContext);
		repository.register(event);
		operations.put(context.id(), context);
		return context.id();		
	}

	private void finishOperationImpl(OperationContext operationContext, @Nullable IFinishOperationEventModifier modifier) {
		// disable returns true for one caller only, so a repeated finish of the same context,
		// including one reached through its parent, does nothing.
		if (!operationContext.disable()) {
			// уже завершили
			return;
		}
		
		// завершаем всех вложенных (по копии, т.к. вложенные при завершении удаляют себя из набора)
		Collection<OperationContext> inners = new ArrayList<>(operationContext.inners());
		// Inner operations are finished depth-first, so their end events are written before this
		// one.
		for (OperationContext inner : inners) {
			finishOperationImpl(inner, null);
		}

		// The end event starts from the start event's caller properties. The generated and linkage
		// keys are excluded so that fresh values can be set below without duplicate keys.
		EventInfo eventInfo = EventInfo.clone(
				operationContext.startEvent(),
				ImmutableSet.of("_Id", "_Date", "_Type", "_Parent", "_Path", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						"_Operations", "_EndOf")); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (modifier != null) {
			modifier.modify(eventInfo);
		}
		
		Instant finishTime = timeService.now();
		// Measured from the start event's _Date to now; for example, a start at 10.0 s and a
		// finish at 12.5 s give 2.5 s.
		Duration duration = Duration.between(operationContext.startEvent().datetime(), finishTime);
		
		ImmutableMap.Builder<String, Object> propertiesBuilder = ImmutableMap.<String, Object>builder()
				.put("_Id", generateEventId()) //$NON-NLS-1$
				.put("_Date", finishTime) //$NON-NLS-1$
				.put("_Type", EventType.END_OPERATION) //$NON-NLS-1$
				.put("_Duration", duration) //$NON-NLS-1$
				.put("_EndOf", operationContext.startEvent().id()) //$NON-NLS-1$
				.putAll(eventInfo.getProperties());
		
		OperationContext parent = operationContext.parent();
		// The linkage mirrors the start event, so the start and end events share _Parent, _Path
		// and _Operations.
		if (parent != null) {
			propertiesBuilder.put("_Parent", parent.startEvent().id()); //$NON-NLS-1$
			propertiesBuilder.put("_Path", parent.path()); //$NON-NLS-1$
			propertiesBuilder.put("_Operations", parent.operations()); //$NON-NLS-1$
		}
		Event event = new Event(propertiesBuilder.build());
		repository.register(event);
		// The context is unregistered from its parent and removed from the map only after its end
		// event is stored.
		if (parent != null) {
			parent.unregister(operationContext);
		}
		operations.remove(operationContext.id());		
	}
	
	@Override
	public INoSqlStoreInfo getNoSqlConnectionInfo() {
		return repository.getNoSqlConnectionInfo();
	}

	/**
	 * Tracks one live operation: its start event, its place in the nesting tree, and the inner
	 * operations still running. active turns false once, when finishing begins, and after that no
	 * inner operation may register.
	 */
	private static final class OperationContext {
		private final OperationContextId id;
		private final @Nullable OperationContext parent;
		private final IEvent startEvent;
		private final EventPath path;
		private final EventOperations operations;
		private final Object locker = new Object();
		private final Set<OperationContext> inners = new HashSet<OperationContext>();
		/**
		 * volatile so the unlocked early reads in register and disable see the latest value; each
		 * method checks it again under locker before acting.
		 */
		private volatile boolean active = true;
		
		@SuppressWarnings("null")
		OperationContext(OperationContextId id, IEvent startEvent, @Nullable OperationContext parent) {
			this.id = id;
			this.startEvent = startEvent;
			this.parent = parent;
			if (parent != null) {
				// A root context's path is its own start id, and a nested one appends its own start
				// id. With A root, B in A and C in B: paths are [A], [A, B], [A, B, C], and
				// operations are [A], [A, B], [A, B, C].
				this.path = parent.path().append(startEvent.id());
				this.operations = parent.operations().append(id);
				// Registering from the constructor throws IllegalStateException if the parent is
				// already finishing.
				parent.register(this);
			} else {
				this.path = EventPath.ROOT.append(startEvent.id());
				this.operations = EventOperations.ROOT.append(id);
			}
		}
		
		void register(OperationContext operationContext) {
			if (!active) {
				throw new IllegalStateException("operation is closing.");
			}
			synchronized (locker) {
				// Checking again under locker stops a child from being added between a concurrent
				// disable and the finishing parent's snapshot of inners.
				if (!active) {
					throw new IllegalStateException("operation is closing.");
				}
				inners.add(operationContext);
			}
		}
		
		OperationContextId id() {
			return id;
		}
		
		IEvent startEvent() {
			return startEvent;
		}
		
		EventPath path() {
			return path;
		}
		
		EventOperations operations() {
			return operations;
		}
		
		@Nullable
		OperationContext parent() {
			return parent;
		}
		
		Collection<OperationContext> inners() {
			// Copied under the lock, since an inner operation finishing on another thread may
			// unregister itself meanwhile.
			synchronized (locker) {
				return new ArrayList<>(inners);
			}
		}
		
		void unregister(OperationContext operationContext) {
			synchronized (locker) {
				inners.remove(operationContext);
			}
		}
		
		boolean disable() {
			if (!active) {
				return false;
			}
			// Checking and setting under locker makes the outcome exclusive: of two concurrent
			// callers, exactly one gets true.
			synchronized (locker) {
				if (!active) {
					return false;
				}
				active = false;
				return true;
			}
		}
	}
}
