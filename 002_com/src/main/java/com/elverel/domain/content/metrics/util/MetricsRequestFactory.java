/*
 * Builds the protobuf requests for batch-refreshing metrics and for creating a metric snapshot.
 * refreshMetricsRequest resolves the site's URL namespace and LUID through the site service, gets
 * a HostDefinition from MetricsHostDefinitionFactory, and passes everything to the static
 * generateRefreshMetricsRequest, which validates the arguments and assembles the message.
 * createMetricSnapshotRequest calls no service; it validates its arguments and formats the
 * timestamp. Each failed argument check throws instead of returning a partial request.
 */
package com.elverel.domain.content.metrics.util;

import com.vallalor.metrics.datatable.v1.DataTable;
import com.vallalor.metrics.edge.p4.BatchRefreshMetricsRequest;
import com.vallalor.metrics.edge.p4.CreateMetricSnapshotRequest;
import com.vallalor.metrics.edge.p4.HostDefinition;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.vallalor.utils.preconditions.StringPreconditions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper class to make ObjectModel request objects to perform the following operations:
 *
 * - CreateMetricSnapshot
 * - BatchRefreshMetrics
 */
@Component
public class MetricsRequestFactory {
    /**
     * An Instant carries no zone, so withZone(UTC) is needed before the date fields can be
     * formatted. The nnnnnnnnn pattern prints nano-of-second padded to nine digits, so an instant
     * 5 ms past a whole second ends in .005000000Z. The literal Z matches the forced UTC zone.
     */
    private static final DateTimeFormatter DATE_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.nnnnnnnnn'Z'").withZone(ZoneId.of("UTC"));


    /**
     * Final fields, each set once through Spring constructor injection.
     */
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final MetricsHostDefinitionFactory m_metricsHostDefinitionFactory;

    @Autowired
    public MetricsRequestFactory(IAuthorizationService authorizationService, ISiteService siteService, MetricsHostDefinitionFactory metricsHostDefinitionFactory) {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_metricsHostDefinitionFactory = metricsHostDefinitionFactory;
    }

    /**
     * Generate the batch refresh request for the given site and metrics.
     */
    public BatchRefreshMetricsRequest refreshMetricsRequest(int siteId, List<String> metricLuids) {
        // This check runs before any service call, so a null list fails without a site lookup;
        // generateRefreshMetricsRequest repeats it for callers that reach it directly. An empty
        // list passes the check and yields a request with no metric LUIDs.
        if (metricLuids == null) {
            throw new IllegalArgumentException("Cannot request a refresh on a null metric LUID list");
        }

        // The site is read through the authenticated service-process user, and its namespace and
        // LUID are the values that generateRefreshMetricsRequest validates.
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId);

        // A new HostDefinition is built from the gateway host, port and SSL configuration on every
        // call.
        HostDefinition hostDefinition = m_metricsHostDefinitionFactory.createHostDefinition();
        String siteUrlNamespace = site.getUrlNamespace();
        String siteLuid = site.getLuid();

        return generateRefreshMetricsRequest(siteUrlNamespace, siteLuid, hostDefinition, metricLuids);
    }

    /**
     * Generates the request that creates a snapshot of the given metric.
     * The client timestamp is formatted in UTC with nanosecond precision.
     */
    public CreateMetricSnapshotRequest createMetricSnapshotRequest(String siteLuid, Instant clientTimestamp, String metricLuid, DataTable snapshot) {
        // siteLuid is checked only for null, so a blank value passes, while metricLuid must be
        // neither null nor blank. The process key set below is a fixed constant.
        ObjectPreconditions.requireNotNull(siteLuid, "siteLuid");
        ObjectPreconditions.requireNotNull(clientTimestamp, "clientTimestamp");
        StringPreconditions.requireNotNullOrBlank(metricLuid, "metricLuid");
        ObjectPreconditions.requireNotNull(snapshot, "snapshot");
        return CreateMetricSnapshotRequest.newBuilder()
                .setSiteLuid(siteLuid)
                .setClientTimestamp(DATE_FORMATTER.format(clientTimestamp))
                .setMetricLuid(metricLuid)
                .setProcessKey("tableau-server")
                .setSnapshot(snapshot)
                .build();
    }

    /**
     * Generate the actual ObjectModel representation of the request.
     */
    static BatchRefreshMetricsRequest generateRefreshMetricsRequest(String siteUrlNamespace,
                                                                    String siteLuid,
                                                                    HostDefinition hostDefinition,
                                                                    List<String> metricLuids) {
        // Only a null namespace is rejected, so an empty one is accepted, while siteLuid must not
        // be blank; hostDefinition is not checked here.
        if (siteUrlNamespace == null) {
            throw new IllegalArgumentException("Missing required arg `siteUrlNamespace`");
        }

        if (StringUtils.isBlank(siteLuid)) {
            throw new IllegalArgumentException("Missing required arg `siteLuid`");
        }

        if (metricLuids == null) {
            throw new IllegalArgumentException("Cannot request a refresh on a null metric LUID list");
        }

        // addAllMetricLuids adds the list's entries to the message in their list order.
        return BatchRefreshMetricsRequest.newBuilder()
                .setSiteLuid(siteLuid)
                .setHostDefinition(hostDefinition)
                .setSiteUrlNamespace(siteUrlNamespace)
                .addAllMetricLuids(metricLuids)
                .build();
        }
}
