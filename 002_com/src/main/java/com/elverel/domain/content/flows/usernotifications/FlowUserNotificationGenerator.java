/*
 * Base class that turns flow "Completed" resource-changed messages from the message bus into
 * notification requests. getNotifications unpacks the envelope, then returns an empty result
 * unless the event type matches and the flow run, the notification setting and the run's task all
 * check out. A subclass then supplies a list of contents, and getRecipientUserIds supplies
 * recipient sets. Each content is paired with the set at the same index to make one request.
 * Subclasses supply the event type, content and scaling group, may override recipients, and can
 * use shared helpers for schedule names and common fields.
 */
package com.elverel.domain.content.flows.usernotifications;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.common.resource.v1.TableauResourceIdentifier;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.flow.protobuf.v1.FlowResourceChangedPayload;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.messagebus.resourcechanged.v1.ResourceChanged;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.metadata.FlowLifeCycleEventType;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class FlowUserNotificationGenerator implements IUserNotificationGenerator {
    private final Logger m_logger = LoggerFactory.getLogger(FlowUserNotificationGenerator.class);

    /**
     * A config key read once in the constructor. It is not the content key
     * FlowUserNotificationConstants.MAX_DESCRIPTION_LENGTH.
     */
    protected static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";

    protected final ISiteService m_siteService;
    protected final IFlowService m_flowService;
    protected final IAuthorizationService m_authorizationService;
    protected final ISchedulingService m_schedulingService;
    protected final IFeatureActivationService m_featureActivationService;
    /**
     * A static, non-final field, so one value is shared by every subclass and returned by
     * getTopic.
     */
    protected static String s_eventTopic = "vizportal-flow-events";
    /**
     * Read from config at construction. getIntFields copies it into each notification's int
     * fields.
     */
    protected int m_maxDescriptionLength;

    public FlowUserNotificationGenerator(
            IAppConfig app,
            ISiteService siteService,
            IAuthorizationService authorizationService,
            IFlowService flowService,
            ISchedulingService schedulingService,
            IFeatureActivationService featureActivationService) {
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_flowService = flowService;
        m_schedulingService = schedulingService;
        m_featureActivationService = featureActivationService;
        m_maxDescriptionLength = app.getInt(MAX_DESCRIPTION_LENGTH);
    }

    /**
     * Joins any open transaction as read-only. noRollbackFor = Exception.class keeps a thrown
     * exception from marking the transaction for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<CreateUserNotificationRequest> getNotifications(Envelope envelope) {

        try {
            // A failed unpack here, or one thrown by the inner overload, ends up wrapped in
            // UserNotificationException.
            ResourceChanged resourceChanged = envelope.getPayload().unpack(ResourceChanged.class);
            return getNotifications(resourceChanged, envelope.getEnvelopeUuid());
        } catch (InvalidProtocolBufferException e) {
            throw new UserNotificationException("Unable to parse payload.", e);
        }
    }

    /**
     * Constructs a set of UserNotification objects from each ResourceChanged received from the message bus.
     * If you receive a ResourceChanged which you do not wish to convert to a notification,
     * return an empty Collection.
     *
     * @param resourceChanged ResourceChanged object received from the message bus.
     * @param envelopeUUID id of the envelope that carried the ResourceChanged, used for logging.
     * @return A Collection of user notifications to be created based on the contents of resourceChanged.
     * @throws InvalidProtocolBufferException if the flow payload cannot be unpacked
     */
    @VisibleForTesting
    protected Collection<CreateUserNotificationRequest> getNotifications(ResourceChanged resourceChanged,
        String envelopeUUID) throws InvalidProtocolBufferException {
        // Compares the event type string with the Completed enum's toString(). Any other event
        // yields an empty collection, not an error.
        if (!resourceChanged.getEventType().equals(FlowLifeCycleEventType.Completed.toString())) {
            m_logger.info("{}={} {}={}",
                LogVocabulary.Message, "Not a FlowCompleted event, skipping.",
                "event-type", resourceChanged.getEventType());
            return Collections.emptyList();
        }
        FlowResourceChangedPayload flowChanged = resourceChanged.getPayload().unpack(FlowResourceChangedPayload.class);
        TableauResourceIdentifier tableauResourceId = resourceChanged.getResource();
        // A run id is needed to look up the run, so completed events without one are dropped.
        if (!flowChanged.hasFlowRunId()) {
            m_logger.warn("Received flow completed event for {}, but no flow run id was provided. Skipping. ",
                tableauResourceId);
            return Collections.emptyList();
        }

        int flowRunId = flowChanged.getFlowRunId().getValue();
        m_logger.info("{}={} {}={} {}={} {}={}",
            LogVocabulary.Message, "Received completed flow for flow run id " + flowRunId,
            LogVocabulary.EnvelopeId, envelopeUUID,
            LogVocabulary.NotificationContent, resourceChanged,
            LogVocabulary.NotificationPayload, flowChanged);

        // The site comes from the resource's site luid. That site's service process user makes
        // every later flow, task and schedule lookup.
        String siteLuid = tableauResourceId.getSiteLuid();
        ISite site = m_siteService.getSiteByLuid(siteLuid);
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        // Asks for one run id, so at most the first result is used.
        Iterator<IFlowRun> flowRunIterator = m_flowService.getFlowRuns(authUser,
            Sets.newHashSet(flowRunId)).iterator();
        if (!flowRunIterator.hasNext()) {
            m_logger.info("{}={}",
                LogVocabulary.Message, "Flow run " + flowRunId + " can't be found ");
            return Collections.emptyList();
        }

        IFlowRun flowRun = flowRunIterator.next();
        // skip unless the feature flag is active or the deprecated flow run notification setting is on
        if (!m_featureActivationService.isFeatureActive("UserNotificationsSettingsEnabled")
            && !m_flowService.flowRunNotificationsEnabledDeprecated(site.getId(), flowRun.getUserId())) {
            m_logger.info("{}={} {}={}",
                LogVocabulary.Message, "UserNotificationsSettingsEnabled disabled and old setting is off, skipping.",
                LogVocabulary.FeatureFlag, "UserNotificationsSettingsEnabled");
            return Collections.emptyList();
        }

        // Fetched before the task checks, so a run whose task is later missing still costs this
        // lookup.
        IFlow flow = m_flowService.getFlow(authUser, flowRun.getFlowId());

        // The task is needed for its schedule id, so runs with no task produce nothing.
        if (flowRun.getTaskId() == null) {
            m_logger.info("{}={}",
                LogVocabulary.Message, "TaskId is null in FlowRun " + flowRun.getId());
            return Collections.emptyList();
        }
        // A null return means the task was not found, and the result is empty.
        ITask task = m_schedulingService.gentlyFindTaskById(flowRun.getTaskId());
        if (task == null) {
            m_logger.info("{}={}",
                LogVocabulary.Message, "Flow task" + flowRun.getTaskId() + " can't be found ");
            return Collections.emptyList();
        }
        int scheduleId = task.getScheduleId();

        // The subclass returns one content per recipient group. An empty list means the subclass
        // chose not to notify.
        List<UserNotificationContent> contentList = generateUserNotificationContent(
            authUser, flowChanged, flowRun, flow, scheduleId, siteLuid);

        if (contentList.isEmpty()) {
            return Collections.emptyList();
        }

        // Getting recipient user ids.
        List<Set<Integer>> userIdsList = getRecipientUserIds(flowRun, scheduleId);
        // Requests are paired by index. contentList needs at least as many entries as userIdsList,
        // or get(i) throws. Any extra contents are ignored.
        int userIdsListSize = userIdsList.size();
        // Only the first set is checked for emptiness, so an empty set at a later index still
        // produces a request with no recipients.
        if (userIdsListSize == 0 || userIdsList.get(0).size() == 0) {
            m_logger.info("{}={}",
                LogVocabulary.Message, "Skipping notification generation, not subscribed");
            return ImmutableList.of();
        }

        // Generating notifications.
        List<CreateUserNotificationRequest> requests = new ArrayList<>();
        for (int i = 0; i < userIdsListSize; i++) {
            Set<Integer> userIds = userIdsList.get(i);
            UserNotificationContent content = contentList.get(i);
            // Each request has the run's completion time as event time, the flow owner as sender
            // and the flow as subject. Only recipients and content differ between requests.
            CreateUserNotificationRequest.Builder notificationBuilder = CreateUserNotificationRequest.builder()
                .withNotificationType(getNotificationEventType())
                .withEventTime(flowRun.getCompletedAt().toInstant())
                .withTargetSiteId(site.getId())
                .withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, userIds))
                .withSenderUserId(flow.getOwnerId())
                .withSubject(TableauEntity.of(TableauEntityType.FLOW, flow.getId()))
                .withContent(content);

            requests.add(notificationBuilder.build());
        }
        return requests;
    }

    /**
     * The type string placed on every request. Formatters match notifications to themselves by
     * this string.
     */
    abstract String getNotificationEventType();

    /**
     * The default gives one group holding only the user who ran the flow. scheduleId is unused
     * here but is passed so overrides can find schedule subscribers.
     */
    List<Set<Integer>> getRecipientUserIds(IFlowRun flowRun, int scheduleId) {
        return ImmutableList.of(ImmutableSet.of(flowRun.getUserId()));
    }

    /**
     * Must return contents in the same order as getRecipientUserIds returns sets.
     */
    abstract List<UserNotificationContent> generateUserNotificationContent(IAuthenticatedUser authUser,
        FlowResourceChangedPayload flowChanged, IFlowRun flowRun, IFlow flow, int scheduleId, String siteLuid);

    /**
     * Fetches the schedules for the distinct schedule ids in one call, then maps each task id to
     * its schedule's name. For example, tasks 7 and 8 both on schedule 3 give one lookup and {7:
     * name, 8: name}. A schedule missing from the result makes get() return null, and getName()
     * then throws.
     */
    Map<Integer, String> getScheduleNames(IAuthenticatedUser authUser, List<ITask> tasks) {
        Collection<ISchedule> schedules =
            m_schedulingService.getSchedulesForIds(
                authUser, tasks.stream().map(ITask::getScheduleId).collect(Collectors.toSet()));
        Map<Integer, ISchedule> scheduleIdToSchedule = Maps.newHashMap();
        for (ISchedule schedule : schedules) {
            scheduleIdToSchedule.put(schedule.getId(), schedule);
        }

        Map<Integer, String> taskIdToScheduleName = Maps.newHashMap();
        for (ITask t : tasks) {
            taskIdToScheduleName.put(t.getId(), scheduleIdToSchedule.get(t.getScheduleId()).getName());
        }

        return taskIdToScheduleName;
    }

    Map<String, Integer> getIntFields() {
        // A new mutable map on each call, so callers can add their own fields without touching
        // other notifications.
        Map<String, Integer> intFields = Maps.newHashMap();
        intFields.put(FlowUserNotificationConstants.MAX_DESCRIPTION_LENGTH, m_maxDescriptionLength);
        return intFields;
    }

    Map<String, String> getStringFields(IFlow flow) {
        // Holds only the flow name. Callers add their own string fields to the returned mutable
        // map.
        Map<String, String> stringFields = Maps.newHashMap();
        stringFields.put(FlowUserNotificationConstants.FLOW_NAME, flow.getName());
        return stringFields;
    }

    /**
     * The topic to listen to.
     */
    @Override
    public String getTopic() {
        // Every subclass listens on the same topic unless s_eventTopic is changed, and that change
        // affects all of them.
        return s_eventTopic;
    }

    /**
     * The consumer/scaling group to associate this message listener/consumer with.
     */
    @Override
    public abstract String getScalingGroup();
}
