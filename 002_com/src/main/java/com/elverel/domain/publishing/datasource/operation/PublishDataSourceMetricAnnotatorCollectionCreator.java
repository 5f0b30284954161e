/*
 * Assembles the metric annotators for datasource publishing: the builder's standard set, followed
 * by the context and params mappers. Each call to create makes new mapper instances.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.orchestration.api.IMetricAnnotator;
import com.elverel.domain.publishing.service.operation_builder.metric.MetricAnnotatorCollectionBuilder;

import java.util.List;

public class PublishDataSourceMetricAnnotatorCollectionCreator {

    public static List<IMetricAnnotator> create() {
        return MetricAnnotatorCollectionBuilder.createBuilderWithStandardAnnotators()
                .withAnnotator(new PublishDataSourceContextToMetricsMapper())
                .withAnnotator(new PublishDatasourceParamsToMetricsMapper())
                .build();
    }
}
