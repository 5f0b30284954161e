/*
 * Declares the side effects that follow a metric change: change events keyed by site luid, search
 * index scheduling by metric id, audit records keyed by site id, and notifications to users.
 * Callers pick the methods that fit each change, and the interface itself imposes no call order
 * between them.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import org.jetbrains.annotations.NotNull;

public interface IMetricsEventPublisher {
    /**
     * Interface constant, so it is implicitly public static final and every implementer and caller
     * reads the same topic name.
     */
    String METRIC_CHANGE_TOPIC_NAME = "metric-change-events";

    // Events
    void publishMetricCreatedEvent(@NotNull String siteLuid, @NotNull IMetric metric);

    void publishMetricUpdatedEvent(@NotNull String siteLuid, @NotNull IMetric metric);

    void publishMetricDeletedEvent(@NotNull String siteLuid, @NotNull IMetric metric);

    // Search
    void scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int metricId);

    // Audit
    void auditDeleteMetric(Integer siteId, IMetric metric);

    void auditMoveMetric(Integer siteId, IMetric metric, Integer oldProjectId, Integer newProjectId);

    void auditRenameMetric(Integer siteId, IMetric metric, String previousName);

    void auditCreateMetric(Integer siteId, IMetric metric);

    void auditUpdateMetric(Integer siteId, IMetric metric);

    void auditSetMetricOwner(Integer siteId, IMetric metric, IUser oldOwner, IUser newOwner);

    void auditAccessMetric(Integer siteId, IMetric metric);

    // Notifications
    void notifyAdminsAndOwnerOfSuspendStatus(IAuthenticatedUser authenticatedUser, Metric metric);

    void notifyOwnerOfRefreshSuccess(IAuthenticatedUser authenticatedUser, Metric metric);

    void notifyOwnerOfRefreshFailure(IAuthenticatedUser authenticatedUser, Metric metric);

    /**
     * Unlike the other methods, this takes the edge package's Metric type rather than IMetric, and
     * it identifies the site by luid.
     */
    void reportMetricCreation(int connectViewId, com.vallalor.metrics.edge.p4.Metric protoMetric, String siteLuid);
}
