// Stand-in for the NoSQL store layer com._1c.dmf.nosql: a condition on documents.
package com._1c.dmf.nosql.expression;

import java.util.Map;

/**
 * A condition that a store evaluates on each document; toString shows its shape.
 */
public interface INoSqlExpression {
	boolean matches(Map<String, Object> document);
}
