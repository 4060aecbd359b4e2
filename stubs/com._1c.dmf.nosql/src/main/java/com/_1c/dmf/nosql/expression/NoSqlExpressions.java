// Stand-in for the NoSQL store layer com._1c.dmf.nosql: builds the conditions that the in-memory store evaluates.
package com._1c.dmf.nosql.expression;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A property compares with a value when both are byte arrays (by content), both numbers, or both
 * of one comparable class; a missing property matches no comparison.
 */
public final class NoSqlExpressions {
	public static INoSqlExpression eq(String property, Object value) {
		return compare("eq", property, value, result -> result == 0); //$NON-NLS-1$
	}

	public static INoSqlExpression gte(String property, Object value) {
		return compare("gte", property, value, result -> result >= 0); //$NON-NLS-1$
	}

	public static INoSqlExpression lte(String property, Object value) {
		return compare("lte", property, value, result -> result <= 0); //$NON-NLS-1$
	}

	public static INoSqlExpression between(String property, Object minValue, Object maxValue) {
		INoSqlExpression gte = gte(property, minValue);
		INoSqlExpression lte = lte(property, maxValue);
		return expression("between(" + property + ", " + text(minValue) + ", " + text(maxValue) + ")", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				document -> gte.matches(document) && lte.matches(document));
	}

	public static INoSqlExpression not(INoSqlExpression operand) {
		return expression("not(" + operand + ")", document -> !operand.matches(document)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static INoSqlExpression and(List<INoSqlExpression> operands) {
		return logical("and", operands, true); //$NON-NLS-1$
	}

	public static INoSqlExpression and(INoSqlExpression left, INoSqlExpression right) {
		return and(Arrays.asList(left, right));
	}

	public static INoSqlExpression or(List<INoSqlExpression> operands) {
		return logical("or", operands, false); //$NON-NLS-1$
	}

	public static INoSqlExpression or(INoSqlExpression left, INoSqlExpression right) {
		return or(Arrays.asList(left, right));
	}

	private static INoSqlExpression compare(String operator, String property, Object value, Predicate<Integer> accepts) {
		return expression(operator + "(" + property + ", " + text(value) + ")", document -> { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Integer result = compare(document.get(property), value);
			return result != null && accepts.test(result);
		});
	}

	@SuppressWarnings("unchecked")
	private static Integer compare(Object stored, Object value) {
		if (stored instanceof byte[] && value instanceof byte[]) {
			return Arrays.compare((byte[]) stored, (byte[]) value);
		}
		if (stored instanceof Number && value instanceof Number) {
			return new BigDecimal(stored.toString()).compareTo(new BigDecimal(value.toString()));
		}
		if (stored instanceof Comparable && value != null && stored.getClass() == value.getClass()) {
			return ((Comparable<Object>) stored).compareTo(value);
		}
		return null;
	}

	private static String text(Object value) {
		return value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value);
	}

	/**
	 * The operands are copied, so a lazy list is read once.
	 */
	private static INoSqlExpression logical(String operator, List<INoSqlExpression> operands, boolean all) {
		List<INoSqlExpression> copy = List.copyOf(operands);
		return expression(copy.stream().map(String::valueOf).collect(Collectors.joining(", ", operator + "(", ")")), //$NON-NLS-1$ //$NON-NLS-2$
				document -> all ? copy.stream().allMatch(e -> e.matches(document)) : copy.stream().anyMatch(e -> e.matches(document)));
	}

	private static INoSqlExpression expression(String text, Predicate<Map<String, Object>> predicate) {
		return new INoSqlExpression() {
			@Override
			public boolean matches(Map<String, Object> document) {
				return predicate.test(document);
			}

			@Override
			public String toString() {
				return text;
			}
		};
	}

	private NoSqlExpressions() {
	}
}
