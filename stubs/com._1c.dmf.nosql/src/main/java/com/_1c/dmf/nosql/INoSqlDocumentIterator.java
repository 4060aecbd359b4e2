// Stand-in for the NoSQL store layer com._1c.dmf.nosql: the documents a query found.
package com._1c.dmf.nosql;

import java.util.Iterator;

public interface INoSqlDocumentIterator extends Iterator<INoSqlDocument>, AutoCloseable {
	@Override
	void close();
}
