/*
 * Deletes content drafts through the service and records each call as a metric. createClient hands
 * out a per-user ApiClient from the factory. deleteDraftByParentContent takes such a client, sends
 * the request with it, and annotates the metric with the content luid and the resulting status
 * code.
 */
package com.vallalor.cometa.contentMetadata.client;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.metrics.contracts.IMetricSource;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls the content draft metadata service over HTTP ({@code DELETE drafts/parent/<luid>} deletes
 * the drafts of a piece of content), reporting each call as a metric.
 */
public class ContentDraftMetadataServiceClient implements IContentDraftMetadataServiceClient {

    private final IMetricSource m_metricSource;
    private final ApiClientFactory m_apiClientFactory;

    public ContentDraftMetadataServiceClient(IMetricSource metricSource, ApiClientFactory apiClientFactory) {
        m_metricSource = metricSource;
        m_apiClientFactory = apiClientFactory;
    }

    @Override
    public ApiClient createClient(String userLuid, String siteLuid, String sessionToken) {
        return m_apiClientFactory.createClient(userLuid, siteLuid, sessionToken);
    }

    @Override
    public void deleteDraftByParentContent(ApiClient client, String parentContentLuid) throws ApiException {
        final IMetric metric = m_metricSource.create("ContentDraftMetadataService.deleteDraftByParentContent");
        metric.annotate("parentContentLuid", parentContentLuid);
        try {
            // The luid is URL-encoded so that a '/' or other reserved character in it stays inside
            // one path segment.
            final int status = client.send("DELETE",
                    "drafts/parent/" + URLEncoder.encode(parentContentLuid, StandardCharsets.UTF_8));
            metric.annotate("statusCode", status);
        } catch (ApiException e) {
            // A request that could not be sent carries status 0 and an error answer carries its
            // HTTP status; either is recorded before the same exception is rethrown.
            metric.annotate("statusCode", e.getStatusCode());
            metric.markException(e, "deleteDraftByParentContent");
            throw e;
        } finally {
            // Runs on success and failure alike, so each call is reported once.
            metric.report();
        }
    }
}
