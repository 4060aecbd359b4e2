// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi.filters;

public interface IFilterVisitor<T> {
	T visit(EventsFilterAnd expr);

	T visit(EventsFilterOr expr);

	T visit(EventsFilterEquals expr);

	T visit(EventsFilterNotEquals expr);

	T visit(EventsFilterRange expr);

	/**
	 * Dispatches to the visit of the expression's own class.
	 */
	default T visit(IEventsFilterExpression expr) {
		return expr.accept(this);
	}
}
