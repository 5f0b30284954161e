/*
 * Supplies the metric annotators for the update-extract operation: the builder's standard set plus
 * one that records extract-specific fields from UpdateExtractParams. It is called once, when the
 * operation bean is built.
 */
package com.elverel.domain.publishing.extracts.operation;

import com.vallalor.publishing.orchestration.api.IMetricAnnotator;
import com.elverel.domain.publishing.service.operation_builder.metric.MetricAnnotatorCollectionBuilder;

import java.util.List;

public class UpdateExtractMetricAnnotatorCollectionCreator {
    public static List<IMetricAnnotator> create() {
        return MetricAnnotatorCollectionBuilder.createBuilderWithStandardAnnotators()
                .withAnnotator(new UpdateExtractParamsToMetricsMapper())
                .build();
    }
}
