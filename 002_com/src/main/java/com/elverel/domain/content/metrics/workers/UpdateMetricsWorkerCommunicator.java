/*
 * Sends new metric values to the metrics gateway and reads metrics back through it, always acting
 * as a given process user. publishUpdate turns one metric value into a data table, resolves the
 * user's site luid and sends a snapshot request. getMetrics first asks the metric service for the
 * luids under a parent, then fetches those metrics in one batch gateway call for the user's site.
 * Both gateway calls carry an actor built from the same user.
 */
package com.elverel.domain.content.metrics.workers;

import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.metrics.datatable.v1.DataTable;
import com.vallalor.metrics.edge.p4.BatchGetMetricsRequest;
import com.vallalor.metrics.edge.p4.CreateMetricSnapshotRequest;
import com.vallalor.metrics.edge.p4.Metric;
import com.vallalor.metrics.gateway.p4.IMetricsGateway;
import com.vallalor.utils.assertions.ObjectAssertions;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.presmodels.MetricDataPresModel;

import java.time.Instant;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Publishes new metric values and fetches metrics through the metrics gateway.
 */
@Component
public class UpdateMetricsWorkerCommunicator {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateMetricsWorkerCommunicator.class);
    /**
     * The metric gateway for communicating with the metrics
     */
    private final IMetricsGateway m_metricsGateway;

    /**
     * Maps a metric parent to the luids of its metrics; used only by the public getMetrics.
     */
    private final IMetricService m_metricService;

    /**
     * Resolves site luids, both from an authenticated user and from a numeric site id.
     */
    private final ISiteService m_siteService;

    @Autowired
    public UpdateMetricsWorkerCommunicator(IMetricsGateway metricsGateway, IMetricService metricService, ISiteService siteService) {
        m_metricsGateway = metricsGateway;
        m_metricService = metricService;
        m_siteService = siteService;
    }

    /**
     * All three arguments are checked for null before anything is logged, built or sent.
     */
    public void publishUpdate(@NotNull IAuthenticatedUser processUser, @NotNull Metric metric, @NotNull MetricDataPresModel metricData) {
        ObjectPreconditions.requireNotNull(processUser, "processUser");
        ObjectPreconditions.requireNotNull(metric, "metric");
        ObjectPreconditions.requireNotNull(metricData, "metricData");

        LOGGER.info("Publishing a new value for metric {}", metric.getMetricLuid());

        // The metric's definition is passed along with the value so the table is built for that
        // specific metric.
        DataTable dataTable = MetricUtils.buildDataTableFromValue(metric.getDefinition(), metricData);

        // The site luid comes from the process user, not from the metric being updated.
        String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(processUser);

        CreateMetricSnapshotRequest snapshotRequest = buildSnapshotRequest(siteLuid, metric, dataTable);
        m_metricsGateway.createMetricSnapshot(createActorFromAuthenticatedUser(processUser), snapshotRequest);
    }

    @NotNull
    private CreateMetricSnapshotRequest buildSnapshotRequest(@NotNull String siteLuid, @NotNull Metric metric, @NotNull DataTable dataTable) {
        // The client timestamp is taken at the moment the request is built, and the process key is
        // a fixed label for this component.
        return CreateMetricSnapshotRequest.newBuilder()
                .setSiteLuid(siteLuid)
                .setMetricLuid(metric.getMetricLuid())
                .setClientTimestamp(MetricUtils.toProtoTime(Instant.now()))
                .setSnapshot(dataTable)
                .setProcessKey("worker-communicator")
                .build();
    }

    @NotNull
    private static ProtobufActor createActorFromAuthenticatedUser(@NotNull IAuthenticatedUser user) {
        // An assertion is enough here because each caller has already required the user to be
        // non-null.
        ObjectAssertions.assertNotNull(user, "user");
        // The actor copies user id, site id, name and session id, so each gateway call runs under
        // that user's identity.
        return ProtobufActor.newBuilder()
                .setUserId(user.getUserId())
                .setSiteId(user.getSiteId())
                .setUsername(user.getName())
                .setSessionId(user.getSessionId())
                .build();
    }

    /**
     * The site comes from the process user's own site id, so the parent is expected to belong to
     * that site.
     */
    @NotNull
    List<Metric> getMetrics(@NotNull IAuthenticatedUser processUser, @NotNull MetricParent parent) {
        ObjectPreconditions.requireNotNull(processUser, "processUser");
        ObjectPreconditions.requireNotNull(parent, "parent");

        LOGGER.info("Getting metrics for {} on site {}", parent, processUser.getSiteId());
        List<String> metricLuids = m_metricService.getMetricLuidsForParent(processUser, parent);
        return getMetrics(processUser, processUser.getSiteId(), metricLuids);
    }

    private List<Metric> getMetrics(@NotNull IAuthenticatedUser processUser, int siteId, List<String> metricLuids) {
        // A null or empty luid list returns an empty list without resolving the site or calling
        // the gateway.
        if (metricLuids == null || metricLuids.isEmpty()) {
            return Collections.emptyList();
        } else {
            // The numeric site id is turned into a luid through the site service, since the batch
            // request needs the luid.
            BatchGetMetricsRequest request = BatchGetMetricsRequest.newBuilder()
                    .addAllMetricLuids(metricLuids)
                    .setSiteLuid(m_siteService.getSite(siteId).getLuid())
                    .build();
            // All luids go in a single request, and the gateway's metric list is returned as is.
            return (m_metricsGateway.batchGetMetrics(createActorFromAuthenticatedUser(processUser), request)).getMetricsList();
        }
    }
}
