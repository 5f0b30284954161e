/*
 * Routes metric create, update and delete events per site. When the MetricsEventPublishing flag is
 * active for the given site luid, the call goes to MetricsEventPublisher; otherwise observers are
 * notified locally and the event is published on a notification topic. Audit, owner-notification
 * and reporting calls go to MetricsEventPublisher without checking the flag.
 * scheduleMetricForIndexing is handed to TransactionLoggerAspect as a closure, using a join point
 * description built once in the static initializer. Being @Primary, this bean is chosen wherever
 * an IMetricsEventPublisher is injected without a qualifier.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricEventParams;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.metrics.metadata.IMetricChangeMetadata;
import com.elverel.domain.content.metrics.metadata.MetricChangeMetadata;
import com.elverel.domain.content.metrics.metadata.MetricLifeCycleEventType;
import com.elverel.domain.content.metrics.observers.MetricChangesObservationSupport;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/** Wraps the MetricsEventPublisher and delegates based on whether the site in question has the
 * feature flag turned on.
 *
 * This class is responsible for figuring out the correct publishing mechanism from the
 * site luid.
 */
@Primary
@Component
public class MetricsEventsPublishingWrapper implements IMetricsEventPublisher {

  /**
   * Feature flag checked against the site luid on every create, update and delete call; while it
   * is inactive, the local fallback path runs.
   */
  private static final String FLAG_NAME = "MetricsEventPublishing";
  private final MetricsEventPublisher m_metricsEventPublisher;
  private final IFeatureActivationService m_featureActivationService;
  private final IVizportalNotificationService m_vizportalNotificationService;
  private final IAuthorizationService m_authorizationService;
  private final MetricChangesObservationSupport m_metricChangesObservationSupport;
  /**
   * Describes the publisher's scheduleMetricForIndexing call. It is assigned once by
   * initJoinPoints at class load and reused to build a fresh join point on every scheduling call.
   */
  private static JoinPoint.StaticPart s_scheduleIndexingCall;

  static {
    // Runs when the class loads, so s_scheduleIndexingCall is set before any instance can call
    // scheduleMetricForIndexing.
    initJoinPoints();
  }

  @Autowired
  public MetricsEventsPublishingWrapper(
          MetricsEventPublisher metricsEventPublisher,
          IFeatureActivationService featureActivationService,
          IVizportalNotificationService vizportalNotificationService,
          IAuthorizationService authorizationService,
          @Lazy MetricChangesObservationSupport metricChangesObservationSupport
  ) {
    m_metricsEventPublisher = metricsEventPublisher;
    m_featureActivationService = featureActivationService;
    m_vizportalNotificationService = vizportalNotificationService;
    m_authorizationService = authorizationService;
    m_metricChangesObservationSupport = metricChangesObservationSupport;
  }

  /**
   * If the site has the feature flag on, this delegates to MetricsEventPublisher.
   * If not, this notifies the observers and publishes through the notification service.
   */
  @Override
  public void publishMetricCreatedEvent(@NotNull String siteLuid, @NotNull IMetric metric) {
    // The flag decision uses the passed siteLuid, whereas the fallback event carries
    // metric.getSiteId(), so the two come from different inputs.
    if (m_featureActivationService.isFeatureActive(FLAG_NAME, siteLuid)) {
      m_metricsEventPublisher.publishMetricCreatedEvent(siteLuid, metric);
    } else {
      // Local observers are notified before the topic is published, so an exception from an
      // observer stops the publish.
      notifyObservers(metric, MetricLifeCycleEventType.Create);
      // The fallback event always marks derived permissions as affected, for create, update and
      // delete alike.
      m_vizportalNotificationService.publish(Topic.METRIC_CREATED,
              MetricEventParams.builder()
                      .setMetricId(metric.getId())
                      .setSiteId(metric.getSiteId())
                      .setAffectsDerivedPermissions(true)
                      .build());
    }
  }

  @Override
  public void publishMetricUpdatedEvent(@NotNull String siteLuid, @NotNull IMetric metric) {
    if (m_featureActivationService.isFeatureActive(FLAG_NAME, siteLuid)) {
      m_metricsEventPublisher.publishMetricUpdatedEvent(siteLuid, metric);
    } else {
      notifyObservers(metric, MetricLifeCycleEventType.Update);
      m_vizportalNotificationService.publish(Topic.METRIC_UPDATED,
              MetricEventParams.builder()
                      .setMetricId(metric.getId())
                      .setSiteId(metric.getSiteId())
                      .setAffectsDerivedPermissions(true)
                      .build());
    }
  }

  @Override
  public void publishMetricDeletedEvent(@NotNull String siteLuid, @NotNull IMetric metric) {
    if (m_featureActivationService.isFeatureActive(FLAG_NAME, siteLuid)) {
      m_metricsEventPublisher.publishMetricDeletedEvent(siteLuid, metric);
    } else {
      // Same fallback as create, with the Delete event type and the METRIC_DELETED topic; the
      // metric is still read for its id and site id.
      notifyObservers(metric, MetricLifeCycleEventType.Delete);
      m_vizportalNotificationService.publish(Topic.METRIC_DELETED,
              MetricEventParams.builder()
                      .setMetricId(metric.getId())
                      .setSiteId(metric.getSiteId())
                      .setAffectsDerivedPermissions(true)
                      .build());
    }
  }

  /** Runs the delegated call through the TransactionLoggerAspect to track long-running transactions. */
  @Override
  public void scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation operation, int id) {
    // The publisher field is copied into a local so that the join point and the closure state
    // refer to the same target object.
    MetricsEventPublisher publisher = m_metricsEventPublisher;
    // The join point records this wrapper as the caller, the publisher as the target, and the
    // operation and boxed id as arguments, so the aspect can inspect the call before proceeding.
    JoinPoint joinPoint = Factory.makeJP(s_scheduleIndexingCall, this, publisher, operation,
            Conversions.intObject(id));
    TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
    // Array positions must match what MetricsEventsPublishingWrapper$AjcClosure1.run reads: 0
    // wrapper, 1 publisher, 2 operation, 3 boxed id, 4 join point. Reordering breaks the casts
    // there.
    Object[] closureState = new Object[] {this, publisher, operation, Conversions.intObject(id), joinPoint};
    // The aspect decides when to proceed. Proceeding runs the closure, which calls
    // scheduleMetricForIndexing_aroundBody0 and through it the publisher.
    aspect.trackLongRunningTransaction(
            new MetricsEventsPublishingWrapper$AjcClosure1(closureState).linkClosureAndJoinPoint(4112));
  }

  /**
   * This and the other audit methods through auditAccessMetric forward to the publisher whatever
   * the feature flag says; none of them takes a site luid.
   */
  @Override
  public void auditDeleteMetric(Integer actorUserId, IMetric metric) {
    m_metricsEventPublisher.auditDeleteMetric(actorUserId, metric);
  }

  @Override
  public void auditMoveMetric(Integer actorUserId, IMetric metric, Integer sourceId, Integer
          destinationId) {
    m_metricsEventPublisher.auditMoveMetric(actorUserId, metric, sourceId, destinationId);
  }

  @Override
  public void auditRenameMetric(Integer actorUserId, IMetric metric, String oldName) {
    m_metricsEventPublisher.auditRenameMetric(actorUserId, metric, oldName);
  }

  @Override
  public void auditCreateMetric(Integer actorUserId, IMetric metric) {
    m_metricsEventPublisher.auditCreateMetric(actorUserId, metric);
  }

  @Override
  public void auditUpdateMetric(Integer actorUserId, IMetric metric) {
    m_metricsEventPublisher.auditUpdateMetric(actorUserId, metric);
  }

  @Override
  public void auditSetMetricOwner(Integer actorUserId, IMetric metric, IUser oldOwner, IUser
          newOwner) {
    m_metricsEventPublisher.auditSetMetricOwner(actorUserId, metric, oldOwner, newOwner);
  }

  @Override
  public void auditAccessMetric(Integer userId, IMetric metric) {
    m_metricsEventPublisher.auditAccessMetric(userId, metric);
  }

  /**
   * The owner and admin notification methods also forward unconditionally, and they take the
   * Metric entity rather than IMetric.
   */
  @Override
  public void notifyAdminsAndOwnerOfSuspendStatus(IAuthenticatedUser authenticatedUser, Metric
          metric) {
    m_metricsEventPublisher.notifyAdminsAndOwnerOfSuspendStatus(authenticatedUser, metric);
  }

  @Override
  public void notifyOwnerOfRefreshSuccess(IAuthenticatedUser authenticatedUser, Metric metric) {
    m_metricsEventPublisher.notifyOwnerOfRefreshSuccess(authenticatedUser, metric);
  }

  @Override
  public void notifyOwnerOfRefreshFailure(IAuthenticatedUser authenticatedUser, Metric metric) {
    m_metricsEventPublisher.notifyOwnerOfRefreshFailure(authenticatedUser, metric);
  }

  /**
   * This method receives a different Metric type, named by its full package, together with the
   * metric id and site luid, and passes all three through unchanged.
   */
  @Override
  public void reportMetricCreation(int metricId, com.vallalor.metrics.edge.p4.Metric
          metric, String siteLuid) {
    m_metricsEventPublisher.reportMetricCreation(metricId, metric, siteLuid);
  }

  protected void notifyObservers(IMetric metric, MetricLifeCycleEventType eventType) {
    // The change is attributed to the authenticated service process user of the metric's site, not
    // to the caller, and is stamped with the current time at notification.
    IMetricChangeMetadata changeMetadata = new MetricChangeMetadata.MetricChangeMetadataBuilder()
            .setChangeEventType(eventType)
            .setMetric(metric)
            .setUser(m_authorizationService.getAuthenticatedServiceProcessUser(metric.getSiteId()))
            .setChangeDateTime(new Date())
            .build();
    // First use of the lazily injected observation support resolves the real bean here.
    m_metricChangesObservationSupport.notifyObservers(changeMetadata);
  }

  /** The wrapped call that the aspect proceeds to. */
  static final void scheduleMetricForIndexing_aroundBody0(MetricsEventsPublishingWrapper wrapper,
          MetricsEventPublisher publisher, IPendingSearchUpdate.IndexOperation operation, int id,
          JoinPoint joinPoint) {
    // Only the publisher, operation and id reach the call; the wrapper and join point parameters
    // are passed in from the closure state.
    publisher.scheduleMetricForIndexing(operation, id);
  }

  private static void initJoinPoints() {
    Factory factory = new Factory("MetricsEventsPublishingWrapper.java", MetricsEventsPublishingWrapper.class);
    // The signature names MetricsEventPublisher.scheduleMetricForIndexing, with colon-separated
    // parameter types (the nested IndexOperation written with $) and names, and a void return. It
    // has to stay in step with the real method for the aspect's view of the call to match.
    s_scheduleIndexingCall = factory.makeSJP("method-call",
            factory.makeMethodSig("1", "scheduleMetricForIndexing",
                    "com.elverel.domain.content.metrics.service.MetricsEventPublisher",
                    "com.elverel.domain.search.IPendingSearchUpdate$IndexOperation:int", "operation:id", "",
                    "void"),
            122);
  }
}
