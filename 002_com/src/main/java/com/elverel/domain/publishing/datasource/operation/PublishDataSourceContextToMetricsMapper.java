/*
 * Copies facts from a datasource publish context onto a metric. Shared annotators add the existing
 * datasource, the site and the project. The upload size and descriptor, the database class and the
 * local web data connector count are added when present. accept and annotate do the same work, so
 * the mapper serves both as a MetricAnnotator and as an IObjectToMetricMapper.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.orchestration.api.MetricAnnotator;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.metric.IObjectToMetricMapper;
import com.elverel.domain.publishing.service.operation_builder.metric.ExistingContentMetricAnnotator;
import com.elverel.domain.publishing.service.operation_builder.metric.ProjectMetricAnnotator;
import com.elverel.domain.publishing.service.operation_builder.metric.SiteMetricAnnotator;

public class PublishDataSourceContextToMetricsMapper extends MetricAnnotator<PublishDataSourceContext> implements IObjectToMetricMapper<PublishDataSourceContext> {

    /**
     * Created once per mapper and reused for every context it annotates.
     */
    private final ExistingContentMetricAnnotator<Datasource> m_existingContentAnnotator = new ExistingContentMetricAnnotator<>();
    private final SiteMetricAnnotator m_siteAnnotator = new SiteMetricAnnotator();
    private final ProjectMetricAnnotator m_projectAnnotator = new ProjectMetricAnnotator();

    public PublishDataSourceContextToMetricsMapper() {
        super(PublishDataSourceContext.class);
    }

    @Override
    public void annotate(PublishDataSourceContext context, IMetric metric) {
        // The lambda tells the annotator how to read the id from the existing datasource entity.
        m_existingContentAnnotator.accept(context.getExistingDataSourceEntity(), d -> d.getId(), metric);
        m_siteAnnotator.accept(context.getSite(), metric);
        m_projectAnnotator.accept(context.getProject(), metric);

        // Both values come from the upload result's external files and are skipped when there is
        // no upload result.
        context.getUploadResult().ifPresent(er -> {
            metric.annotate("extract_result_size", er.getExternalFiles().getTotalSize());
        metric.annotate( "extract_result_descriptor", er.getExternalFiles() );
    });
        context.getDatasourceExtractInfo().ifPresent(dei -> {
            // db_class is written only when the extract info exists and carries datasource info.
            if (dei.getDatasourceInfo() != null) {
            metric.annotate("db_class", dei.getDatasourceInfo().getDbClass());
        }
    });
        // A null list adds nothing, while an empty list records a count of zero.
        if (context.getLocalWebdataconnectors() != null) {
            metric.annotate("local_web_data_connectors_count", context.getLocalWebdataconnectors().size());
        }
    }

    @Override
    public void accept(PublishDataSourceContext context, IMetric metric) {
        annotate(context, metric);
    }
}
