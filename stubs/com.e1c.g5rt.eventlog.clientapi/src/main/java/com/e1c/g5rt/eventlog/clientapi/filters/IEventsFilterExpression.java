// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi.filters;

/**
 * A condition on event properties.
 */
public interface IEventsFilterExpression {
	<T> T accept(IFilterVisitor<T> visitor);

	static IEventsFilterExpression equals(String property, Object value) {
		return new EventsFilterEquals(property, value);
	}
}
