// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi.filters;

import java.util.List;

/**
 * Holds when at least one filter holds.
 */
public record EventsFilterOr(List<IEventsFilterExpression> filters) implements IEventsFilterExpression {
	public EventsFilterOr(IEventsFilterExpression... filters) {
		this(List.of(filters));
	}

	public List<IEventsFilterExpression> getFilters() {
		return filters;
	}

	@Override
	public <T> T accept(IFilterVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
