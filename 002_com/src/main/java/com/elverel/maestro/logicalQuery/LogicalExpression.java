package com.elverel.maestro.logicalQuery;

/**
 * An expression node of a logical query (function calls, case expressions, literals).
 */
public interface LogicalExpression extends Element {
}
