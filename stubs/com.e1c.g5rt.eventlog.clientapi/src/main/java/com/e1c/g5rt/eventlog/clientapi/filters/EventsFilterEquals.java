// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi.filters;

/**
 * Holds when the property equals the value.
 */
public record EventsFilterEquals(String property, Object value) implements IEventsFilterExpression {
	@Override
	public <T> T accept(IFilterVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
