/*
 * Validates the types of an event's properties before handing the event to the subclass's storage
 * step. _Id, _Type, _Name, _Importance and _Date must be present with the expected types, while
 * _Parent, _Path, _Operations and _Num are type-checked only when present. Subclasses implement
 * registerImpl and inherit these checks.
 */
package com.e1c.g5rt.eventlog.common;

import com.e1c.g5rt.eventlog.clientapi.EventId;
import com.e1c.g5rt.eventlog.clientapi.EventImportance;
import com.e1c.g5rt.eventlog.clientapi.EventName;
import com.e1c.g5rt.eventlog.clientapi.EventOperations;
import com.e1c.g5rt.eventlog.clientapi.EventPath;
import com.e1c.g5rt.eventlog.clientapi.EventType;
import com.e1c.g5rt.eventlog.clientapi.IEvent;

import java.util.Map;

import org.threeten.bp.Instant;

public abstract class EventLogRepositoryBase implements IEventLogRepository {

	@Override
	public void register(IEvent event) {
		Map<String, Object> properties = event.getProperties();
		checkPropertyValueType(properties, "_Id", EventId.class, true); //$NON-NLS-1$
		checkPropertyValueType(properties, "_Type", EventType.class, true); //$NON-NLS-1$
		checkPropertyValueType(properties, "_Name", EventName.class, true); //$NON-NLS-1$
		checkPropertyValueType(properties, "_Importance", EventImportance.class, true); //$NON-NLS-1$
		checkPropertyValueType(properties, "_Date", Instant.class, true); //$NON-NLS-1$
		checkPropertyValueType(properties, "_Parent", EventId.class, false); //$NON-NLS-1$
		checkPropertyValueType(properties, "_Path", EventPath.class, false); //$NON-NLS-1$
		checkPropertyValueType(properties, "_Operations", EventOperations.class, false); //$NON-NLS-1$
		checkPropertyValueType(properties, "_Num", Long.class, false); //$NON-NLS-1$
		// Reached only after every check has passed, so registerImpl can cast these values.
		registerImpl(event);
	}
	
	protected abstract void registerImpl(IEvent event);

	/**
	 * A key that is present with a null value fails, because isInstance(null) is false, while an
	 * absent optional key passes. For example, _Num holding an Integer fails because it is not a
	 * Long.
	 */
	private static void checkPropertyValueType(Map<String, Object> properties, String name, @SuppressWarnings("rawtypes") Class type, boolean required) {
		if (properties.containsKey(name)) {
			Object value = properties.get(name);
			if (!type.isInstance(value))
				throw new IllegalArgumentException(String.format("incorrect property %s value type", name));
		} else if (required)
			throw new IllegalArgumentException(String.format("property %s should be defined", name));
	}
}
