/*
 * Annotates a metric with the publish request's client type, request id and user agent. It works
 * as the library's MetricAnnotator for PublishParams, whose accept simply forwards to annotate,
 * and as an IObjectToMetricMapper.
 */
package com.elverel.domain.publishing.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.orchestration.api.MetricAnnotator;
import com.elverel.domain.content.publishing.PublishParams;
import com.elverel.domain.content.publishing.PublishingClientType;

public class PublishParamsToMetricMapper extends MetricAnnotator<PublishParams> implements IObjectToMetricMapper<PublishParams>
{
    private static final String SYNC_CLIENT = "Tableau Online Sync client";
    private static final String COMMANDLINE_UTIITY = "command-line tool";

    public PublishParamsToMetricMapper()
    {
        super(PublishParams.class);
    }

    @Override
    public void annotate(PublishParams params, IMetric metric){
        String clientType = params.getPublishingClientType() == null ? null : params.getPublishingClientType().getName();
        // User agent text overrides the declared client type. The sync client marker is checked
        // first, then the command-line marker, and otherwise the type from the params is used,
        // which may be null. A user agent containing both markers is tagged as the sync client.
        if (params.getUserAgent() != null && params.getUserAgent().contains(SYNC_CLIENT)){
            metric.annotate("client_type", PublishingClientType.SYNC_CLIENT.getName());
        } else if (params.getUserAgent() != null && params.getUserAgent().contains(COMMANDLINE_UTIITY)){
            metric.annotate("client_type", PublishingClientType.COMMANDLINE_UTIITY.getName());
        } else {
            metric.annotate("client_type", clientType);
        }
        metric.annotate(MetricKey.REQUEST_ID.getName(), params.getRequestId());
        metric.annotate(MetricKey.USER_AGENT.getName(), params.getUserAgent());
    }

    @Override
    public void accept(PublishParams params, IMetric iMetric)
    {
        annotate(params, iMetric);
    }
}
