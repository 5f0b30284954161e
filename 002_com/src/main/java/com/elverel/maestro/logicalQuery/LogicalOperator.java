package com.elverel.maestro.logicalQuery;

/**
 * An operator node of a logical query (such as an aggregate over its input operator).
 */
public interface LogicalOperator extends Element {
}
