/*
 * Builds the V2 create-notification request for a cancelled extract job, whose keys are the ones
 * ExtractJobCancellationUserNotificationContentV2Resolver reads back. Unlike the first generator,
 * it looks up no background job: the instant fields and the event time come from the payload's
 * start time and duration. The request targets the content owner. For published-connection
 * subjects or their revisions, it adds the connection's resolved name and URL, the operation type,
 * and the subject itself as an entity field. The cancelling user is looked up as the site's
 * service process user, and exactly one request is returned.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.extracts.usernotifications.protobuf.v1.ExtractNotificationPayload;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectDetails;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectResolver;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ExtractJobCancellationUserNotificationV2Generator extends ExtractUserNotificationGenerator {
    private final IUserService m_userService;

    /**
     * The superclass takes the services in its own order, with userService after
     * pconnObjectResolver, and receives eventType; scalingGroup is kept only in this class.
     */
    ExtractJobCancellationUserNotificationV2Generator(final IAuthorizationService authorizationService,
                                                      final ISiteService siteService,
                                                      final IUserService userService,
                                                      final IWorkbookService workbookService,
                                                      final IDatasourceService datasourceService,
                                                      final IBackgroundJobService backgroundJobService,
                                                      final IFlowService flowService,
                                                      final IFlowDraftService flowDraftService,
                                                      final IFeatureActivationService featureActivationService,
                                                      final IPublishedConnectionExtractableObjectResolver pconnObjectResolver,
                                                      final IAppConfig appConfig,
                                                      final String eventType,
                                                      final String scalingGroup) {
        super(authorizationService,
                siteService,
                workbookService,
                datasourceService,
                backgroundJobService,
                flowService,
                flowDraftService,
                featureActivationService,
                pconnObjectResolver,
                userService,
                appConfig,
                eventType);

        // The scaling group field is final and declared near the end of the class, so it has to be
        // assigned here.
        this.m_scalingGroup = scalingGroup;
        this.m_userService = userService;
    }

    @Override
    protected Collection<CreateUserNotificationRequest> createNotificationRequests(
            final CreateUserNotificationRequest.Builder notificationBuilder,
            final ExtractNotificationPayload notificationPayload,
            final TableauEntity subject,
            final ISite site,
            final int contentOwnerId) {

        // Used both to look up the cancelling user and, for published connections, to resolve the
        // connection details in getStringFields.
        final IAuthenticatedUser authUser =
                               m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        final int cancelRequesterId = notificationPayload.getCancelRequesterId().getValue();
        // The lookup runs inside CheckedExceptionHandler, and its result is checked for null below
        // instead of being assumed present.
        final IUser userCancelling = CheckedExceptionHandler.wrapUserVisibilityException(
                                         () -> m_userService.getUserForId(authUser, cancelRequesterId));
        // Left empty when no cancelling user was found, which drops the admin flag and
        // adminIdentifier from the content.
        Optional<ISystemUser> systemUserCancelling = Optional.empty();
        if (userCancelling != null) {
            systemUserCancelling = Optional.of(userCancelling.getSystemUser());
        }

        // The entity fields carry the subject only for published connections, and the resolver
        // uses that entry to report the connection instead of the subject.
        final UserNotificationContent content = UserNotificationContent.builder()
                                         .withStringFields(getStringFields(notificationPayload,
                                                                           subject,
                                                                           authUser,
                                                                           systemUserCancelling))
                                         .withBooleanFields(getBooleanFields(systemUserCancelling))
                                         .withInstantFields(getInstantFields(notificationPayload))
                                         .withTableauEntityFields(getEntityFields(subject))
                                         .build();
        // The recipient is the content owner passed in, not a user id read from the payload.
        final CreateUserNotificationRequest request =
                                     notificationBuilder.withContent(content)
                                         .withRecipientUserIds(
                                             ImmutableMap.of(RecipientType.TARGETED,
                                                             ImmutableSet.of(contentOwnerId)))
                                         .withEventTime(Instant.ofEpochSecond(
                                                 (notificationPayload.getStartTime().getSeconds() + notificationPayload.getDuration().getSeconds()) / 1000L,
                                                 notificationPayload.getStartTime().getNanos() + notificationPayload.getDuration().getNanos()))
                                         .build();
        return ImmutableSet.of(request);
    }

    /**
     * Both keys are always put; an unset start time or duration reads as zero through the protobuf
     * default message, and each value is converted the same way before being stored.
     */
    private Map<String, Instant> getInstantFields(final ExtractNotificationPayload notificationPayload) {
        final Map<String, Instant> instantFields = new HashMap<>();
        instantFields.put("jobCreationTime", Instant.ofEpochSecond(notificationPayload.getStartTime().getSeconds() / 1000L,
                                                                      notificationPayload.getStartTime().getNanos()));
        instantFields.put("jobDuration", Instant.ofEpochSecond(notificationPayload.getDuration().getSeconds() / 1000L,
                                                               notificationPayload.getDuration().getNanos()));
        return instantFields;
    }

    /**
     * Records whether the cancelling user's system account is a system admin; the map stays empty
     * when no cancelling user was found.
     */
    private Map<String, Boolean> getBooleanFields(final Optional<ISystemUser> systemUserCancelling) {
        final Map<String, Boolean> booleanFields = new HashMap<>();
        if (systemUserCancelling.isPresent()) {
            booleanFields.put("userCancellingIsSystemAdmin", systemUserCancelling.get().isSystemAdmin());
        }
        return booleanFields;
    }

    /**
     * Copies the common optional payload fields when set, then adds connection details only for
     * published-connection subjects or their revisions.
     */
    private Map<String, String> getStringFields(final ExtractNotificationPayload notificationPayload,
                                                final TableauEntity subject,
                                                final IAuthenticatedUser authUser,
                                                final Optional<ISystemUser> systemUserCancelling) {
        final Map<String, String> stringFields = new HashMap<>();
        if (notificationPayload.hasProjectName()) {
            stringFields.put("projectName", notificationPayload.getProjectName().getValue());
        }
        if (notificationPayload.hasCancellationReason()) {
            stringFields.put("cancelReason", notificationPayload.getCancellationReason().getValue());
        }
        if (systemUserCancelling.isPresent()) {
            // The admin identifier prefers the system user's email and falls back to the friendly
            // name when the email is null.
            String adminIdentifier = systemUserCancelling.get().getEmail();
            if (adminIdentifier == null) {
                adminIdentifier = systemUserCancelling.get().getFriendlyName();
            }
            stringFields.put("adminIdentifier", adminIdentifier);
        }

        // Add additional keys if we're a published connection
        if (subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
            subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {
            // Resolves the connection from the payload's object luid as the service process user;
            // its name and URL become the keys the resolver turns into the display name and
            // partial URL.
            final IPublishedConnectionExtractableObjectDetails pconn =
                    m_pconnExtractableObjectResolver.resolveExtractableObjectId(authUser,
                                                                                notificationPayload.getObjectLuid().getValue());
            stringFields.put("publishedConnectionName", pconn.getName());
            stringFields.put("publishedConnectionUrl", pconn.getUrl());
            // The operation type is copied only for connection subjects, matching the resolver,
            // which reads it only in that case.
            stringFields.put("extractOperationType", notificationPayload.getOperationType().getValue());
        }

        return stringFields;
    }

    /**
     * Stores the subject under "publishedConnection" for connection subjects; the resolver reads
     * this entry back for the reported entity and the "publishedConnectionId" field, and other
     * subjects get an empty map.
     */
    private Map<String, TableauEntity> getEntityFields(final TableauEntity subject) {
        final Map<String, TableauEntity> entityFields = new HashMap<>();
        if (subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
            subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {
            entityFields.put("publishedConnection", subject);
        }

        return entityFields;
    }

    /**
     * Fixed at construction and returned by getScalingGroup.
     */
    private final String m_scalingGroup;

    @Override
    public String getScalingGroup() {
        return m_scalingGroup;
    }
}
