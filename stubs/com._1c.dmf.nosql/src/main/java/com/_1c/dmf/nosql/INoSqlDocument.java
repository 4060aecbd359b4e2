// Stand-in for the NoSQL store layer com._1c.dmf.nosql: one document found by a query.
package com._1c.dmf.nosql;

import java.util.Map;
import java.util.Set;

public interface INoSqlDocument {
	Map<String, Object> getAllProperties();

	default Set<String> getAllPropertyNames() {
		return getAllProperties().keySet();
	}
}
