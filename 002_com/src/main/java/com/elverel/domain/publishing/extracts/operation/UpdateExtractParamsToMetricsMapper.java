/*
 * Records extract-update request parameters as annotations on a publishing metric, under fixed
 * keys such as project_id, extract_path and update_mode. The class is registered for
 * UpdateExtractParams as a framework MetricAnnotator through the super constructor. It also serves
 * as an object-to-metric mapper whose accept simply calls annotate.
 */
package com.elverel.domain.publishing.extracts.operation;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.orchestration.api.MetricAnnotator;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.publishing.metric.IObjectToMetricMapper;

public class UpdateExtractParamsToMetricsMapper extends MetricAnnotator<UpdateExtractParams>
        implements IObjectToMetricMapper<UpdateExtractParams> {

    public UpdateExtractParamsToMetricsMapper() {
        super(UpdateExtractParams.class);
    }

    @Override
    public void accept(UpdateExtractParams updateExtractParams, IMetric IMetric) {
        annotate(updateExtractParams, IMetric);
    }

    @Override
    public void annotate(UpdateExtractParams updateExtractParams, IMetric Metric) {
        // entity_type is always the EXTRACT entity type, whatever the parameters hold.
        Metric.annotate("entity_type", Metrics.EntityType.EXTRACT.toString());
        Metric.annotate("project_id", updateExtractParams.getProjectId());
        Metric.annotate("repository_url", updateExtractParams.getRepositoryUrl());
        Metric.annotate("extract_path", updateExtractParams.getExtractPath());
        // fileSize is not defined in this class; whatever it returns for the extract path is
        // recorded as total_file_size.
        long fileSize = fileSize(updateExtractParams.getExtractPath());
        Metric.annotate("total_file_size", fileSize);
        Metric.annotate("update_mode", updateExtractParams.getUpdateMode());
        Metric.annotate("language", updateExtractParams.getLanguageCode());
        Metric.annotate("encrypt_extracts_flag", updateExtractParams.getEncryptExtracts());
    }
}
