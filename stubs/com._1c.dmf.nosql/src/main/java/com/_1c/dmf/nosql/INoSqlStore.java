// Stand-in for the NoSQL store layer com._1c.dmf.nosql: a store of documents.
package com._1c.dmf.nosql;

import com._1c.dmf.nosql.expression.INoSqlExpression;

import java.util.List;
import java.util.Map;

public interface INoSqlStore extends AutoCloseable {
	List<Map<String, Object>> getAllData();

	void clear();

	/**
	 * Adds one document.
	 */
	void save(Map<String, Object> document);

	/**
	 * Both arguments may be null: no filter finds every document, no options set no limit.
	 */
	INoSqlDocumentIterator executeQuery(INoSqlExpression filter, NoSqlQueryOptions options);

	/**
	 * Removes the documents that match the filter.
	 */
	void delete(INoSqlExpression filter);

	@Override
	void close();
}
