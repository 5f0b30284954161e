/*
 * Supplies the metric annotators for bundle publishing, which are exactly the builder's standard
 * annotator set with nothing added or removed.
 */
package com.elverel.domain.publishing.bundles;

import com.vallalor.publishing.orchestration.api.IMetricAnnotator;
import com.elverel.domain.publishing.service.operation_builder.metric.MetricAnnotatorCollectionBuilder;

import java.util.List;

public class PublishBundlesMetricAnnotatorCollectionCreator {
    public static List<IMetricAnnotator> create() {
        return MetricAnnotatorCollectionBuilder
                .createBuilderWithStandardAnnotators()
                .build();
    }
}
