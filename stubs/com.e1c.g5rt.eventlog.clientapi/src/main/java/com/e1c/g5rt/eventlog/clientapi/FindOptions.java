// Stand-in for the event log client API module com.e1c.g5rt.eventlog.clientapi, which no registry serves.
package com.e1c.g5rt.eventlog.clientapi;

public final class FindOptions {
	private final int limit;

	private FindOptions(int limit) {
		this.limit = limit;
	}

	/**
	 * Finds every matching event.
	 */
	public static FindOptions createDefault() {
		return new FindOptions(0);
	}

	public static FindOptions createWithLimit(int limit) {
		return new FindOptions(limit);
	}

	/**
	 * The most events to find, 0 for no limit.
	 */
	public int getLimit() {
		return limit;
	}
}
