/*
 * Enumerates the aggregation functions for metric values, including an unspecified entry.
 */
package com.elverel.domain.content.metrics;

public enum AggregationMethod {
    AGGREGATION_METHOD_UNSPECIFIED,
    SUM,
    AVG,
    MIN,
    MAX,
    COUNT,
    COUNTD,
}
