/*
 * Holds an immutable event as a copied property map, and its typed accessors read well-known
 * underscore-prefixed keys and cast the values. An absent key yields null, and a value of a
 * different type throws ClassCastException when it is read.
 */
package com.e1c.g5rt.eventlog.common;

import com.e1c.g5rt.eventlog.clientapi.EventId;
import com.e1c.g5rt.eventlog.clientapi.EventImportance;
import com.e1c.g5rt.eventlog.clientapi.EventName;
import com.e1c.g5rt.eventlog.clientapi.EventOperations;
import com.e1c.g5rt.eventlog.clientapi.EventPath;
import com.e1c.g5rt.eventlog.clientapi.EventType;
import com.e1c.g5rt.eventlog.clientapi.IEvent;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.threeten.bp.Instant;

final public class Event implements IEvent {
	private final Map<String, Object> eventData;

	public Event(Map<String, Object> eventData) {
		// Because the map is copied, later changes to the caller's map do not show through;
		// ImmutableMap.copyOf also rejects null keys and values.
		this.eventData = ImmutableMap.copyOf(eventData);
	}

	@Override
	public EventId id() {
		return (EventId) getProperty("_Id"); //$NON-NLS-1$
	}

	@Override
	public Instant datetime() {
		return (Instant) getProperty("_Date"); //$NON-NLS-1$
	}
	
	public EventType type() {
		return (EventType) getProperty("_Type"); //$NON-NLS-1$
	}
	
	public EventImportance importance() {
		return (EventImportance) getProperty("_Importance"); //$NON-NLS-1$
	}

	public EventName name() {
		return (EventName) getProperty("_Name"); //$NON-NLS-1$
	}
	
	/**
	 * Rejects a null or empty name; an unknown name yields null.
	 */
	public Object getProperty(String name) {
		G5Preconditions.checkIsNotNullOrEmpty(name);
		return eventData.get(name);
	}
	
	@Override
	public Map<String, Object> getProperties() {
		return eventData;
	}
	
	/**
	 * DefaultEventLog sets _Path, _Operations and _Parent only on nested events, so for root
	 * events these accessors return null.
	 */
	public EventPath path() {
		return (EventPath) eventData.get("_Path"); //$NON-NLS-1$
	}
	
	public EventOperations operations() {
		return (EventOperations) eventData.get("_Operations"); //$NON-NLS-1$
	}
	
	public EventId parent() {
		return (EventId) getProperty("_Parent"); //$NON-NLS-1$
	}
	
	@Override
	public String toString() {
		// Needs both _Name and _Type; if either is missing, this throws NullPointerException.
		return name().toString() + " (" + type().name() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
