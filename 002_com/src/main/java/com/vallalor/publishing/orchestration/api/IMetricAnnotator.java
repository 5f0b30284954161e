package com.vallalor.publishing.orchestration.api;

import com.vallalor.publishing.metrics.contracts.IMetric;

/**
 * Annotates the metric of a publishing operation from what the operation deals with (its user,
 * language, input, context, result or failure), for the values it knows.
 */
public interface IMetricAnnotator {

    /** Annotates the metric from the value if this annotator knows values of its kind. */
    void annotateIfApplicable(Object value, IMetric metric);
}
