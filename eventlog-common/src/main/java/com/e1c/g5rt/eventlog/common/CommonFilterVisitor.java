/*
 * Translates an event-log filter tree into a NoSQL expression by visiting each filter node. And
 * and Or nodes translate their child filters and then combine the results, Equals and NotEquals
 * map to eq and not(eq), and Range maps to a closed interval on one property. The two constructor
 * flags are fixed per instance and choose the output shape: whether And/Or nodes may hold many
 * operands, and whether a range is emitted as between or as gte plus lte. Every value passes
 * through ValuesConverter before it reaches the expression.
 */
package com.e1c.g5rt.eventlog.common;

import com._1c.dmf.nosql.expression.INoSqlExpression;
import com._1c.dmf.nosql.expression.NoSqlExpressions;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterAnd;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterEquals;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterNotEquals;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterOr;
import com.e1c.g5rt.eventlog.clientapi.filters.EventsFilterRange;
import com.e1c.g5rt.eventlog.clientapi.filters.IFilterVisitor;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import java8.util.stream.StreamSupport;

public final class CommonFilterVisitor implements IFilterVisitor<INoSqlExpression> {

	/**
	 * When false, an And or Or of n operands is folded into a left-nested chain of two-operand
	 * nodes instead of one node holding all n.
	 */
	private final boolean useMultiArgLogicalExpressions;
	/**
	 * When false, a range becomes the And of gte and lte on the same property, and generateAnd
	 * then shapes that pair by the other flag.
	 */
	private final boolean useBetween;
	
	public CommonFilterVisitor(boolean useMultiArgLogicalExpressions, boolean useBetween) {
		this.useMultiArgLogicalExpressions = useMultiArgLogicalExpressions;
		this.useBetween = useBetween;
	}
	
	@Override
	public INoSqlExpression visit(EventsFilterAnd expr) {
		// Lists.transform returns a lazy Guava view, so each child is translated when the view is
		// read; an empty child list fails the precondition in generateAnd.
		return generateAnd(
				Lists.transform(expr.getFilters(), this::visit));
	}

	@Override
	public INoSqlExpression visit(EventsFilterOr expr) {
		return generateOr(
				Lists.transform(expr.getFilters(), this::visit));
	}

	@Override
	public INoSqlExpression visit(EventsFilterEquals expr) {
		return NoSqlExpressions.eq(expr.property(), ValuesConverter.convertToNoSql(expr.value()));
	}

	@Override
	public INoSqlExpression visit(EventsFilterNotEquals expr) {
		return NoSqlExpressions.not(NoSqlExpressions.eq(expr.property(), ValuesConverter.convertToNoSql(expr.value())));
	}

	@Override
	public INoSqlExpression visit(EventsFilterRange expr) {
		// The bounds go through dedicated min and max converters rather than convertToNoSql.
		Object minValue = ValuesConverter.convertMinValueToNoSql(expr.minValue());
		Object maxValue = ValuesConverter.convertMaxValueToNoSql(expr.maxValue());
		if (useBetween) {
			return NoSqlExpressions.between(expr.property(), minValue, maxValue);
		} else {
			return generateAnd(
					NoSqlExpressions.gte(expr.property(), minValue),
					NoSqlExpressions.lte(expr.property(), maxValue));
		}
	}
	
	private INoSqlExpression generateAnd(INoSqlExpression... operands) {
		return generateAnd(Arrays.asList(operands));
	}
	
	/**
	 * A single operand is returned as is, with no wrapping And. For operands a, b, c with the
	 * multi-arg flag off, the reduce yields and(and(a, b), c); get() cannot fail because the list
	 * was already checked to be non-empty.
	 */
	private INoSqlExpression generateAnd(List<INoSqlExpression> operands) {
		G5Preconditions.checkIsNotNullOrEmpty(operands);
		
		if (operands.size() == 1) {
			return operands.get(0);
		}
		
		if (useMultiArgLogicalExpressions) {
			return NoSqlExpressions.and(operands);
		} else {
			return StreamSupport.stream(operands)
					.reduce((left, right) -> NoSqlExpressions.and(left, right)).get();
		}
	}
	
	/**
	 * Shaped the same way as generateAnd but with Or nodes: a, b, c becomes or(or(a, b), c) when
	 * multi-arg expressions are off.
	 */
	private INoSqlExpression generateOr(List<INoSqlExpression> operands) {
		G5Preconditions.checkIsNotNullOrEmpty(operands);
		
		if (operands.size() == 1) {
			return operands.get(0);
		}
		
		if (useMultiArgLogicalExpressions) {
			return NoSqlExpressions.or(operands);
		} else {
			return StreamSupport.stream(operands)
					.reduce((left, right) -> NoSqlExpressions.or(left, right)).get();
		}
	}
}
