// Stand-in for the NoSQL store layer com._1c.dmf.nosql: its server can't be had, so documents live in memory.
package com._1c.dmf.nosql;

import com._1c.dmf.nosql.expression.INoSqlExpression;
import com.e1c.g5rt.datalayer.eapi.INoSqlStoreInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A store of documents in memory. Queries iterate over a snapshot, so documents may be saved while
 * a query is read. Closing keeps the documents for the next user of the store.
 */
public final class InMemoryNoSqlStore implements INoSqlStore, INoSqlStoreInfo {
	private final List<Map<String, Object>> documents = new ArrayList<>();

	@Override
	public synchronized List<Map<String, Object>> getAllData() {
		return new ArrayList<>(documents);
	}

	@Override
	public synchronized void clear() {
		documents.clear();
	}

	@Override
	public synchronized void save(Map<String, Object> document) {
		documents.add(Collections.unmodifiableMap(new LinkedHashMap<>(document)));
	}

	@Override
	public synchronized INoSqlDocumentIterator executeQuery(INoSqlExpression filter, NoSqlQueryOptions options) {
		int limit = options == null || options.getLimit() == 0 ? Integer.MAX_VALUE : options.getLimit();
		List<INoSqlDocument> found = new ArrayList<>();
		for (Map<String, Object> document : documents) {
			if (found.size() < limit && (filter == null || filter.matches(document))) {
				found.add(() -> document);
			}
		}
		Iterator<INoSqlDocument> iterator = found.iterator();
		return new INoSqlDocumentIterator() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public INoSqlDocument next() {
				return iterator.next();
			}

			@Override
			public void close() {
			}
		};
	}

	@Override
	public synchronized void delete(INoSqlExpression filter) {
		documents.removeIf(filter::matches);
	}

	@Override
	public void close() {
	}
}
