/*
 * Publishes metric lifecycle events and forwards audit, owner-notification and telemetry calls to
 * injected services. For each create, update or delete, the publisher builds a resource-changed
 * protobuf message and packs it into an Any. It sends that message to the "metric-change-events"
 * topic with a bounded number of retries, then tells the metric change observers and the
 * notification service. When transaction synchronization is active, all of that waits until the
 * surrounding transaction commits, so nothing is sent for a rolled-back change; otherwise it runs
 * at once on the calling thread. A publish that fails on its last attempt throws, and the observer
 * and notification steps for that event do not run.
 */
package com.elverel.domain.content.metrics.service;

import com.google.protobuf.Any;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.vallalor.common.resource.v1.TableauResourceIdentifier;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.vallalor.messagebus.resourcechanged.v1.ResourceChanged;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricEventParams;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.metrics.exceptions.MetricServiceException;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.metrics.metadata.IMetricChangeMetadata;
import com.elverel.domain.content.metrics.metadata.MetricChangeMetadata;
import com.elverel.domain.content.metrics.metadata.MetricLifeCycleEventType;
import com.elverel.domain.content.metrics.observers.MetricChangesObservationSupport;
import com.elverel.domain.content.metrics.telemetry.MetricTelemetryReporter;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.IAuditService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Component
public class MetricsEventPublisher implements IMetricsEventPublisher
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsEventPublisher.class);

    private final IVizportalNotificationService             m_vizportalNotificationService;
    private final MetricChangesObservationSupport           m_metricChangesObservationSupport;
    private final IPendingItemsTrackerFactory               m_trackerFactory;
    private final IAuditService                             m_auditService;
    private final MetricNotifier                            m_metricNotifier;
    private final MetricTelemetryReporter                   m_metricTelemetryReporter;
    private final IAuthorizationService                     m_authorizationService;
    /**
     * Shared by every publish; the autowired constructor obtains it from
     * MessageBusClient.getInstance, keyed by this class's name.
     */
    private final MessageBusClient                          m_messageBusClient;
    /**
     * Total tries per message, counting the first one. If this is 0 or less, the loop in
     * publishMessage never runs, so nothing is sent and nothing is thrown.
     */
    private final int                                       m_maxPublishAttempts;

    @Autowired
    public MetricsEventPublisher(IVizportalNotificationService vizportalNotificationService,
                                 @Lazy MetricChangesObservationSupport metricChangesObservationSupport,
                                 IPendingItemsTrackerFactory trackerFactory,
                                 IAuditService auditService,
                                 MetricNotifier metricNotifier,
                                 MetricTelemetryReporter metricTelemetryReporter,
                                 IAuthorizationService authorizationService)
    {
        // Delegates with a bus client taken from MessageBusClient.getInstance and a limit of 5
        // publish attempts.
        this(vizportalNotificationService,
                metricChangesObservationSupport,
                trackerFactory,
                auditService,
                metricNotifier,
                metricTelemetryReporter,
                MessageBusClient.getInstance(MetricsEventPublisher.class.getName()),
                authorizationService,
                5);
    }

    /**
     * Takes the bus client and the attempt limit directly instead of choosing them itself.
     */
    public MetricsEventPublisher(IVizportalNotificationService vizportalNotificationService,
                          MetricChangesObservationSupport metricChangesObservationSupport,
                          IPendingItemsTrackerFactory trackerFactory,
                          IAuditService auditService,
                          MetricNotifier metricNotifier,
                          MetricTelemetryReporter metricTelemetryReporter,
                          MessageBusClient messageBusClient,
                          IAuthorizationService authorizationService,
                          int maxPublishAttempts)
    {
        m_vizportalNotificationService = vizportalNotificationService;
        m_metricChangesObservationSupport = metricChangesObservationSupport;
        m_trackerFactory = trackerFactory;
        m_auditService = auditService;
        m_metricNotifier = metricNotifier;
        m_metricTelemetryReporter = metricTelemetryReporter;
        m_messageBusClient = messageBusClient;
        m_authorizationService = authorizationService;
        m_maxPublishAttempts = maxPublishAttempts;
    }

    //When glue code deserializes protobuf messages, it sometimes fails to set things like missing sub-message fields that have default instance values.
    //This results in messages being sent to the message bus whose unknown or missing field is nil instead of the default instance of that type,
    //and this nil value will throw exceptions whenever we try to do anything with it besides use a builder to give it a
    //default value back. So, we do that here, recursing into nested message fields.
    static <T extends Message> T safeguardProtobuf(final T t)
    {
        // noinspection unchecked
        final Message.Builder builder = ((T) t.getDefaultInstanceForType()).toBuilder();

        // The builder starts from the default instance, so t's own unknown fields are never copied
        // into the result; a null set is replaced with the empty default set.
        if (t.getUnknownFields() == null)
        {
            builder.setUnknownFields(UnknownFieldSet.getDefaultInstance());
        }

        // setField throws if the message type of `field` doesn't match that of `builder`, but it's fine so long as we never pass unknownFields
        t.getAllFields().forEach((field, value) -> {
            // getAllFields returns only fields that are set. A field is skipped if its name ends
            // in ".unknownFields", if its descriptor declares a default value, or if its value is
            // null. A skipped field keeps the default instance's value in the result.
            if (!field.getFullName().endsWith(".unknownFields") && !field.hasDefaultValue() && value != null)
            {
                if (field.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE)
                {
                    builder.setField(field, safeguardProtobuf((Message) value));
                }
                else
                {
                    // Non-message values such as strings, numbers and enums are copied unchanged.
                    builder.setField(field, value);
                }
            }
        });

        // noinspection unchecked
        return (T) builder.build();
    }


    /**
     * The publish comes first. If all attempts fail, publishMessage throws, and observers and the
     * notification service are not told about the creation.
     */
    @Override
    public void publishMetricCreatedEvent(@NotNull final String siteLuid, @NotNull final IMetric metric)
    {
        maybeSyncWithTransaction(() -> {
            final Any message = createPackedEvent(ResourceChanged.ChangeType.CREATED, siteLuid, metric.getLuid());

            publishMessage("metric-change-events", message);

            notifyObservers(metric, MetricLifeCycleEventType.Create, siteLuid);
            notifyVizportal(metric, Topic.METRIC_CREATED);
        });
    }

    /**
     * Follows the same order as the create path, with UPDATED, Update and METRIC_UPDATED in place
     * of the create values.
     */
    @Override
    public void publishMetricUpdatedEvent(@NotNull final String siteLuid, @NotNull final IMetric metric)
    {
        maybeSyncWithTransaction(() -> {
            final Any message = createPackedEvent(ResourceChanged.ChangeType.UPDATED, siteLuid, metric.getLuid());

            publishMessage("metric-change-events", message);
   
            notifyObservers(metric, MetricLifeCycleEventType.Update, siteLuid);
            notifyVizportal(metric, Topic.METRIC_UPDATED);
        });
    }

    /**
     * Follows the same order as the create path, with DELETED, Delete and METRIC_DELETED in place
     * of the create values.
     */
    @Override
    public void publishMetricDeletedEvent(@NotNull final String siteLuid, @NotNull final IMetric metric)
    {
        maybeSyncWithTransaction(() -> {
            final Any message = createPackedEvent(ResourceChanged.ChangeType.DELETED, siteLuid, metric.getLuid());

            publishMessage("metric-change-events", message);

            notifyObservers(metric, MetricLifeCycleEventType.Delete, siteLuid);
            notifyVizportal(metric, Topic.METRIC_DELETED);
        });
    }

    /**
     * REQUIRED joins the caller's transaction or starts a new one. rollbackFor = Exception makes
     * checked exceptions roll back as well as unchecked ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    public void scheduleMetricForIndexing(final IPendingSearchUpdate.IndexOperation operation, final int id)
    {
        // Queues the metric's numeric id under the METRIC entity type, together with the requested
        // index operation, in the current pending-items tracker.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.METRIC, operation, id);
    }

    /**
     * On the deferred path, any exception from the lambda, such as a failed publish or a blank
     * luid, surfaces only after the commit has already happened, so the data change is kept.
     */
    private void maybeSyncWithTransaction(final Runnable lambda)
    {
        // Active transaction synchronization is taken to mean a transaction is active. Without it,
        // the work runs at once on the calling thread.
        if (TransactionSynchronizationManager.isSynchronizationActive())
        {
            // Spring calls afterCommit only when the transaction commits; on rollback the
            // registered work is dropped and no event is sent.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter()
            {
                @Override
                public void afterCommit()
                {
                    lambda.run();
                }
            });
        }
        else
        {
            lambda.run();
        }
    }

    private @NotNull Any createPackedEvent(
                            @NotNull final ResourceChanged.ChangeType type,
                            @NotNull final String siteLuid,
                            @NotNull final String metricLuid)
    {
        // isBlank rejects null, empty and whitespace-only values, so a siteLuid of "  " throws
        // here.
        if (StringUtils.isBlank(siteLuid))
        {
            throw new IllegalArgumentException("Cannot create an event without a site luid.");
        }

        if (StringUtils.isBlank(metricLuid))
        {
            throw new IllegalArgumentException("Cannot create an event without a metric luid.");
        }

        // Identifies the changed resource by site luid and metric luid, with the fixed resource
        // type "metric".
        final TableauResourceIdentifier resource = TableauResourceIdentifier.newBuilder()
                .setSiteLuid(siteLuid)
                .setResourceLuid(metricLuid)
                .setResourceType("metric")
                .build();
        // The event type is the lower-cased text of the change type, so CREATED becomes "created".
        final ResourceChanged resourceChanged = ResourceChanged.newBuilder()
                .setName("metric")
                .setChangeType(type)
                .setResource(resource)
                .setResourceFriendlyName("metric")
                .setEventType(type.toString().toLowerCase())
                .build();

        // safeguardProtobuf runs twice: first on the inner ResourceChanged before packing, then on
        // the Any wrapper. The outer pass copies the Any's own set fields into a freshly built
        // Any.
        return safeguardProtobuf(Any.pack(safeguardProtobuf(resourceChanged)));
    }

    private void publishMessage(@NotNull final String topicName, @NotNull final Any message)
    {
        // Attempts are counted from 1 and retried immediately with no delay. With a limit of 5,
        // failures on attempts 1 to 4 log at debug with 4, 3, 2 and 1 attempts remaining. A
        // failure on attempt 5 logs a warning and throws.
        for (int i = 1; i <= m_maxPublishAttempts; i++)
        {
            try
            {
                m_messageBusClient.publish(topicName, message);
                // Returning on the first success keeps the message from being published more than
                // once by this loop.
                return;
            }
            catch (final Throwable t)
            {
                if (i < m_maxPublishAttempts)
                {
                    LOGGER.debug(String.format("Error attempting to publish message. '%d' attempts remaining",
                            m_maxPublishAttempts - i), t);
                    continue;
                }

                LOGGER.warn("Unable to to publish message", t);

                // Throwable is caught, so Errors are retried too. After the last attempt the cause
                // is wrapped as METRIC_INTERNAL_ERROR and rethrown, which stops the caller's
                // observer and notification steps.
                throw new MetricServiceException(MetricErrorCode.METRIC_INTERNAL_ERROR, t);
            }
        }
    }

    /**
     * Protected so a subclass can change how observers are told. The change is attributed to the
     * site's authenticated service-process user rather than to the caller, and is stamped with the
     * current time.
     */
    protected void notifyObservers(IMetric metric, MetricLifeCycleEventType eventType, String siteLuid)
    {
        // IContentChangeMetadata.ContentLifeCycleEventType has no values specific to metrics, so every
        // metric event other than a delete is reported as Special
        final IContentChangeMetadata.ContentLifeCycleEventType contentEventType =
                eventType == MetricLifeCycleEventType.Delete
                    ? IContentChangeMetadata.ContentLifeCycleEventType.Delete
                    : IContentChangeMetadata.ContentLifeCycleEventType.Special;

        final IMetricChangeMetadata changeMetadata = new MetricChangeMetadata.MetricChangeMetadataBuilder()
                .setChangeEventType(eventType)
                .setContentEventType(contentEventType)
                .setMetric(metric)
                .setUser(m_authorizationService.getAuthenticatedServiceProcessUser(metric.getSiteId()))
                .setSiteLuid(siteLuid)
                .setChangeDateTime(new Date())
                .build();

        m_metricChangesObservationSupport.notifyObservers(changeMetadata);
    }

    /**
     * Sends the metric's numeric id and site id, not their luids. Every metric event is flagged as
     * affecting derived permissions.
     */
    private void notifyVizportal(@NotNull final IMetric metric, final Topic topic)
    {
        m_vizportalNotificationService.publish(topic,
                MetricEventParams.builder()
                         .setMetricId(metric.getId())
                         .setSiteId(metric.getSiteId())
                         .setAffectsDerivedPermissions(true)
                         .build());
    }

    // audit methods
    @Override
    public void auditDeleteMetric(final Integer actorUserId, IMetric metric)
    {
        // Each audit method passes its arguments unchanged to the audit service. Unlike the
        // publish methods, these run at once and are never deferred to commit.
        m_auditService.auditDeleteMetric(actorUserId, metric);
    }

    @Override
    public void auditMoveMetric(Integer actorUserId, IMetric metric, Integer oldProjectId, Integer newProjectId)
    {
        m_auditService.auditMoveMetric(actorUserId, metric, oldProjectId, newProjectId);
    }

    @Override
    public void auditRenameMetric(Integer actorUserId, IMetric metric, String oldName)
    {
        m_auditService.auditRenameMetric(actorUserId, metric, oldName);
    }

    @Override
    public void auditCreateMetric(Integer actorUserId, IMetric metric)
    {
        m_auditService.auditCreateMetric(actorUserId, metric);
    }

    @Override
    public void auditUpdateMetric(Integer actorUserId, IMetric metric)
    {
        m_auditService.auditUpdateMetric(actorUserId, metric);
    }

    @Override
    public void auditSetMetricOwner(Integer actorUserId, IMetric metric, IUser oldOwner, IUser newOwner)
    {
        m_auditService.auditSetMetricOwner(actorUserId, metric, oldOwner, newOwner);
    }

    @Override
    public void auditAccessMetric(Integer actorUserId, IMetric metric)
    {
        m_auditService.auditAccessMetric(actorUserId, metric);
    }

    @Override
    public void notifyAdminsAndOwnerOfSuspendStatus(IAuthenticatedUser currentUser, Metric metric)
    {
        // The owner notifications take the concrete Metric entity rather than IMetric and pass it
        // to MetricNotifier unchanged.
        m_metricNotifier.notifyAdminsAndOwnerOfSuspendStatus(currentUser, metric);
    }

    @Override
    public void notifyOwnerOfRefreshSuccess(IAuthenticatedUser currentUser, Metric metric)
    {
        m_metricNotifier.notifyOwnerOfRefreshSuccess(currentUser, metric);
    }

    @Override
    public void notifyOwnerOfRefreshFailure(IAuthenticatedUser currentUser, Metric metric)
    {
        m_metricNotifier.notifyOwnerOfRefreshFailure(currentUser, metric);
    }

    @Override
    public void reportMetricCreation(int metricId, com.vallalor.metrics.edge.p4.Metric metric, String siteLuid)
    {
        // The metric parameter here is a different Metric type from the entity imported above, as
        // its fully qualified name shows; it goes to the telemetry reporter unchanged.
        m_metricTelemetryReporter.reportMetricCreation(metricId, metric, siteLuid);
    }
}
