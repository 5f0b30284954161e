package com.elverel.domain.materializedviews;

/**
 * The measured size bounds and run time of a materialized query's result.
 */
public interface IMaterializedQueryStatistics {
    long getQueryResultSizeLowerBoundInBytes();

    long getQueryResultSizeUpperBoundInBytes();

    float getQueryExecutionTimeSeconds();
}
