// Stand-in for the NoSQL store layer com._1c.dmf.nosql: options of a query.
package com._1c.dmf.nosql;

public final class NoSqlQueryOptions {
	private final int limit;

	/**
	 * @param limit the most documents a query returns, 0 for no limit
	 */
	public NoSqlQueryOptions(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}
}
