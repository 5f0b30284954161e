/*
 * Turns resource-changed messages from the message bus into user notification requests for extract
 * events, and leaves the choice of recipients to subclasses. getNotifications unpacks the
 * envelope. getUserNotifications then drops any message whose event type differs from the one
 * given to the constructor. Otherwise it looks up the site, a service-process user for that site
 * and the changed content item, then unpacks the extract payload. While the
 * UserNotificationsSettingsEnabled feature is off, pod and site settings gate the whole message
 * and per-user settings prune each recipient set. A base builder holding site, type, subject and
 * an optional event time goes to the subclass's createNotificationRequests, and requests left with
 * no user or group recipients are discarded.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.common.resource.v1.TableauResourceIdentifier;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.extracts.usernotifications.protobuf.v1.ExtractChangedEventPayload;
import com.vallalor.extracts.usernotifications.protobuf.v1.ExtractNotificationPayload;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.messagebus.resourcechanged.v1.ResourceChanged;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectDetails;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectResolver;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientGroup;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class with helper methods and dependency injection
 * for notification generators that parse the payload from
 * ExtractChangedEventPayload.
 */
abstract class ExtractUserNotificationGenerator implements IUserNotificationGenerator {
  private final Logger m_logger = LoggerFactory.getLogger(ExtractUserNotificationGenerator.class);

  /**
   * Dependencies are protected so that subclasses can reach the same services from
   * createNotificationRequests. The base class itself also uses every one of them in
   * getUserNotifications and its helpers.
   */
  protected final ISiteService m_siteService;
  protected final IWorkbookService m_workbookService;
  protected final IDatasourceService m_datasourceService;
  protected final IAuthorizationService m_authorizationService;
  protected final IFlowService m_flowService;
  protected final IFlowDraftService m_flowDraftService;
  protected final IBackgroundJobService m_backgroundJobService;
  protected final IFeatureActivationService m_featureActivationService;
  protected final IPublishedConnectionExtractableObjectResolver m_pconnExtractableObjectResolver;
  protected final IUserService m_userService;
  protected final IAppConfig m_appConfig;
  /**
   * Event type this generator answers to: a ResourceChanged with any other event type yields an
   * empty list, and this value becomes the notification type of every request built.
   */
  private final String m_notificationType;

  /**
   * Only stores the injected services and logs the event type; nothing is looked up until a
   * message arrives.
   */
  ExtractUserNotificationGenerator(final IAuthorizationService authorizationService,
                                   final ISiteService siteService,
                                   final IWorkbookService workbookService,
                                   final IDatasourceService datasourceService,
                                   final IBackgroundJobService backgroundJobService,
                                   final IFlowService flowService,
                                   final IFlowDraftService flowDraftService,
                                   final IFeatureActivationService featureActivationService,
                                   final IPublishedConnectionExtractableObjectResolver pconnExtractableObjectResolver,
                                   final IUserService userService,
                                   final IAppConfig appConfig,
                                   final String eventType) {
    m_logger.info("Creating generator for {}", eventType);
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_workbookService = workbookService;
    m_datasourceService = datasourceService;
    m_backgroundJobService = backgroundJobService;
    m_notificationType = eventType;
    m_flowService = flowService;
    m_flowDraftService = flowDraftService;
    m_featureActivationService = featureActivationService;
    m_userService = userService;
    m_appConfig = appConfig;
    m_pconnExtractableObjectResolver = pconnExtractableObjectResolver;
  }

  @Override
  public Collection<CreateUserNotificationRequest> getNotifications(final Envelope envelope) {
    try {
      final ResourceChanged resourceChanged = envelope.getPayload().unpack(ResourceChanged.class);
      return getUserNotifications(resourceChanged, envelope.getEnvelopeUuid());
    } catch (final InvalidProtocolBufferException e) {
      throw new UserNotificationException("Unable to parse payload into ResourceChanged.", e);
    }
  }

  @VisibleForTesting
  protected Collection<CreateUserNotificationRequest> getUserNotifications(
      final ResourceChanged extractMessage,
      final String envelopeUUID) {
    final TableauResourceIdentifier resource = extractMessage.getResource();
    final String eventType = extractMessage.getEventType();

    // Checked before any service call, so messages meant for another generator cost nothing; a
    // generator built for event type A that receives type B returns an empty list at once.
    if (!eventType.equals(m_notificationType)) {
      return Collections.emptyList();
    }

    m_logger.info("{}={} {}={} {}={}",
        LogVocabulary.Message,
        "Get user notifications for " + m_notificationType,
        LogVocabulary.EnvelopeId,
        envelopeUUID,
        LogVocabulary.NotificationContent,
        extractMessage);

    // The site comes from the resource's site LUID, and its numeric id scopes both the
    // service-process user and every request built below.
    final ISite site = m_siteService.getSiteByLuid(resource.getSiteLuid());

    // Service process user scoped to the site of the changed resource
    final IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

    final String resourceLuid = resource.getResourceLuid();
    final String resourceType = resource.getResourceType();
    // Evaluated before the switch, so a resource type that getTableauEntityType does not map
    // throws TableauRuntimeException here rather than returning empty; the VIRTUALCONNECTION case
    // may replace this value.
    TableauEntityType entityType = getTableauEntityType(resourceType);

    // Each supported branch assigns both finals; ownerId is handed to the subclass and targetId
    // becomes the subject's id.
    final int ownerId;
    final int targetId;
    switch (ContentType.fromString(resourceType)) {
      case DATASOURCE:
        final IDatasource dataSource = m_datasourceService.getDatasourceByLuid(authUser, resourceLuid);
        ownerId = dataSource.getOwnerId();
        targetId = dataSource.getId();
        break;

      case WORKBOOK:
        final IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, resourceLuid);
        ownerId = workbook.getOwnerId();
        targetId = workbook.getId();
        break;

      case FLOW:
        final IFlow flow = m_flowService.getFlowByLuid(authUser, resourceLuid);
        ownerId = flow.getOwnerId();
        targetId = flow.getId();
        break;

      case FLOW_DRAFT:
        final IFlowDraft flowDraft = m_flowDraftService.getDraftByLuid(authUser, resourceLuid);
        ownerId = flowDraft.getOwnerId();
        targetId = flowDraft.getId();
        break;

      // For a virtual connection the resolver returns the extractable object behind the LUID, so
      // the owner, the subject id and the entity type all come from that object instead of the
      // content-type mapping.
      case VIRTUALCONNECTION:
        final IPublishedConnectionExtractableObjectDetails pconnObject =
            m_pconnExtractableObjectResolver.resolveExtractableObjectId(authUser, resourceLuid);
        ownerId = pconnObject.getOwnerId();
        targetId = pconnObject.getEntityId();
        entityType = pconnObject.getUserNotificationEntityType();
        break;

      default:
        m_logger.warn("Unsupported resource type {}", resourceType);
        return Collections.emptyList();
    }

    final ExtractNotificationPayload notificationPayload;
    try {
      // The extract details are packed inside the ResourceChanged payload; a message without an
      // ExtractNotificationPayload yields no notifications, and an unparsable one throws, in both
      // cases after the content lookup above has run.
      ExtractChangedEventPayload eventPayload = extractMessage.getPayload().unpack(ExtractChangedEventPayload.class);

      if (!eventPayload.hasExtractNotificationPayload()) {
        return Collections.emptyList();
      }

      notificationPayload = eventPayload.getExtractNotificationPayload();
      m_logger.info("{}={} {}={} {}={}",
          LogVocabulary.Message,
          "Found notification payload for " + m_notificationType,
          LogVocabulary.EnvelopeId,
          envelopeUUID,
          LogVocabulary.NotificationPayload,
          notificationPayload);
    } catch (final InvalidProtocolBufferException e) {
      throw new UserNotificationException("Unable to parse payload into ExtractChangedEventPayload.", e);
    }

    // Legacy gate: while the settings feature is off, the pod config flag and the site flag must
    // both be on or nothing is sent; with the feature on, this check is skipped entirely.
    if (!m_featureActivationService.isFeatureActive("UserNotificationsSettingsEnabled") &&
        !isNotificationEnabledForPodAndSite(site)) {
      return Collections.emptyList();
    }

    // Base builder shared by every request the subclass creates: site id, the event type as
    // notification type, and the changed item as subject.
    final TableauEntity subject = TableauEntity.of(entityType, targetId);
    final CreateUserNotificationRequest.Builder notificationBuilder =
        CreateUserNotificationRequest.builder()
            .withTargetSiteId(site.getId())
            .withNotificationType(eventType)
            .withSubject(subject);

    // Event time is set only when the payload names a background job: the job's completion time is
    // used, or the current instant if the job has none yet; with no job id, no event time is set
    // here.
    if (notificationPayload.hasBackgroundJobId()) {
      final IBackgroundJob bgJob =
          m_backgroundJobService.findById(authUser, notificationPayload.getBackgroundJobId().getValue());
      final Instant jobCompletedTime = bgJob.getCompletedAt() == null ?
          Instant.now() :
          bgJob.getCompletedAt().toInstant();

      notificationBuilder
          .withEventTime(jobCompletedTime);
    }

    // The subclass decides recipients and content; the builder it receives already carries the
    // fields set above.
    final Collection<CreateUserNotificationRequest> requests =
        createNotificationRequests(notificationBuilder, notificationPayload, subject, site, ownerId);

    final Collection<CreateUserNotificationRequest> requestsToReturn = Lists.newArrayList();
    for (CreateUserNotificationRequest request : requests) {
      // Feature off: each recipient type's user set is replaced by the subset of users who have
      // notifications enabled for the site, while group recipients are left as the subclass set
      // them.
      if (!m_featureActivationService.isFeatureActive("UserNotificationsSettingsEnabled")) {
        // filter out users with notifications disabled
        Map<RecipientType, Set<Integer>> usersWithNotificationsEnabled = Maps.newHashMap();
        for (RecipientType type : RecipientType.values()) {
          usersWithNotificationsEnabled.put(
              type,
              filterUsersWithNotificationsDisabled(authUser, request.getRecipientsForType(type), site));
        }

        // Reassigning the loop variable affects only the request checked and added below, not the
        // collection returned by the subclass.
        request = request.withRecipientUserIds(usersWithNotificationsEnabled);
      }

      // Check if we still have recipients (user or group) or return nothing
      if (hasRecipients(request)) {
        requestsToReturn.add(request);
      }
    }

    // Can be empty even when the subclass produced requests; for example, if a request's only
    // recipient set {12} is filtered to {} because user 12 has notifications off and it has no
    // groups, it is dropped.
    return requestsToReturn;
  }

  /**
   * Returns true as soon as any user set or group set is non-empty; a request whose maps are empty
   * or hold only empty sets returns false.
   */
  private boolean hasRecipients(final CreateUserNotificationRequest request) {
    for (Set<Integer> recipientSet : request.getRecipientUserIds().values()) {
      if (!recipientSet.isEmpty()) {
        return true;
      }
    }

    for (Set<RecipientGroup> groupSet : request.getRecipientGroups().values()) {
      if (!groupSet.isEmpty()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Both checks must pass; each failing check logs the layer that blocked delivery, server or
   * site, and returns false without looking further.
   */
  private boolean isNotificationEnabledForPodAndSite(final ISite site) {
    // check the config has been enabled by a TSM settings
    if (!m_appConfig.getBool("backgrounder.notifications_enabled")) {
      m_logger.info("{}={} {}={}",
          LogVocabulary.Message,
          "TSM email notifications disabled, skipping.",
          LogVocabulary.Layer,
          "server");

      return false;
    }

    // check we have a site level flag
    if (!site.isNotificationEnabled()) {
      m_logger.info("{}={} {}={} {}={}",
          LogVocabulary.Message,
          "Old email notifications are disabled on site, skipping.",
          LogVocabulary.SiteId,
          site.getId(),
          LogVocabulary.Layer,
          "site");

      return false;
    }

    return true;
  }

  /**
   * Builds a new set with one user-service lookup per id; for example {5, 7} with user 7 disabled
   * returns {5}, and an empty input returns an empty set without any lookup.
   */
  private Set<Integer> filterUsersWithNotificationsDisabled(
      final IAuthenticatedUser authUser,
      final Set<Integer> recipientUserIds,
      final ISite site) {
    // check notification at the user level
    Set<Integer> recipientsUserIdsWithSettingsEnabled = Sets.newHashSet();
    for (int recipientUserId : recipientUserIds) {
      if (!m_userService.getNotificationEnabledForSiteUser(authUser, recipientUserId)) {
        m_logger.info("{}={} {}={} {}={} {}={}",
            LogVocabulary.Message,
            "Old email notifications are disabled for user, skipping.",
            LogVocabulary.UserId,
            recipientUserId,
            LogVocabulary.SiteId,
            site.getId(),
            LogVocabulary.Layer,
            "user");

        continue;
      }

      recipientsUserIdsWithSettingsEnabled.add(recipientUserId);
    }

    return recipientsUserIdsWithSettingsEnabled;
  }

  /**
   * Maps each of the five extract-capable content types to its notification entity type; any other
   * type throws TableauRuntimeException carrying a fixed error code instead of returning a
   * default.
   */
  private TableauEntityType getTableauEntityType(final String resourceType) {
    switch (ContentType.fromString(resourceType)) {
      case DATASOURCE:
        return TableauEntityType.DATASOURCE;
      case WORKBOOK:
        return TableauEntityType.WORKBOOK;
      case FLOW:
        return TableauEntityType.FLOW;
      case FLOW_DRAFT:
        return TableauEntityType.FLOW_DRAFT;
      case VIRTUALCONNECTION:
        return TableauEntityType.PUBLISHED_CONNECTION;
      default:
        throw new TableauRuntimeException("Extracts are not supported for content type " + resourceType,
            new ServerStatusInfo(
                new TableauErrorCode(1629764020),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
    }
  }

  /**
   * Subclass hook: gets the pre-filled builder, the extract payload, the subject, the site and the
   * content owner's id, and returns requests with recipients, which are then filtered by user
   * settings when the feature is off and dropped if left without recipients.
   */
  abstract protected Collection<CreateUserNotificationRequest> createNotificationRequests(
      CreateUserNotificationRequest.Builder baseNotificationRequest,
      ExtractNotificationPayload extractNotificationPayload,
      TableauEntity thisObject,
      ISite site,
      int ownerId);

  /**
   * The same topic for every subclass, so all extract generators see the same messages and rely on
   * the event-type check in getUserNotifications to ignore each other's events.
   */
  @Override
  public String getTopic() {
    return ExtractUserNotificationsNames.TOPIC;
  }

  /**
   * Each notification should have its own scaling group.
   */
  @Override
  abstract public String getScalingGroup();
}
