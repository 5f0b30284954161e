/*
 * Builds the create-notification request for a cancelled extract job from an
 * ExtractNotificationPayload. createNotificationRequests acts as the site's service process user
 * to look up the background job and the user who asked for the cancellation. It then fills string,
 * boolean and instant maps from the payload, the cancelling user's system account and the job's
 * start time. The request targets the single user id carried in the payload, and exactly one
 * request is returned. The scaling group given to the constructor is kept unchanged and returned
 * by getScalingGroup.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.extracts.usernotifications.protobuf.v1.ExtractNotificationPayload;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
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
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ExtractJobCancellationUserNotificationGenerator extends ExtractUserNotificationGenerator {
    private final IUserService m_userService;

    /**
     * The superclass takes the services in its own order, with userService after
     * pconnObjectResolver, and receives eventType; scalingGroup is kept only in this class.
     */
    ExtractJobCancellationUserNotificationGenerator(final IAuthorizationService authorizationService,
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

        // This identity is used for both the background job lookup and the user lookup below.
        final IAuthenticatedUser authUser =
                               m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        // The job id comes from the payload wrapper; a null result is allowed and handled in
        // getInstantFields, which then adds no start time.
        final IBackgroundJob bgJob = m_backgroundJobService.findById(authUser,
                                                                     notificationPayload.getBackgroundJobId().getValue());
        final int cancelRequesterId = notificationPayload.getCancelRequesterId().getValue();
        // The lookup runs inside CheckedExceptionHandler, and its result is checked for null below
        // instead of being assumed present.
        final IUser userCancelling = CheckedExceptionHandler.wrapUserVisibilityException(
                                         () -> m_userService.getUserForId(authUser, cancelRequesterId));
        // Left empty when no cancelling user was found, in which case both the admin flag and
        // adminIdentifier are omitted from the content.
        Optional<ISystemUser> systemUserCancelling = Optional.empty();
        if (userCancelling != null) {
            systemUserCancelling = Optional.of(userCancelling.getSystemUser());
        }

        // Each map is built by its own helper; keys whose source value is missing are left out
        // rather than filled with defaults.
        final UserNotificationContent content = UserNotificationContent.builder()
                                         .withStringFields(getStringFields(notificationPayload, systemUserCancelling))
                                         .withBooleanFields(getBooleanFields(systemUserCancelling))
                                         .withInstantFields(getInstantFields(notificationPayload, authUser, bgJob))
                                         .build();
        // Recipients are keyed by RecipientType.TARGETED, holding only the id from getRecipients.
        final CreateUserNotificationRequest request =
                                     notificationBuilder.withContent(content)
                                         .withRecipientUserIds(
                                             ImmutableMap.of(RecipientType.TARGETED,
                                                             getRecipients(notificationPayload)))
                                         .build();
        // A cancellation always produces exactly one request.
        return ImmutableSet.of(request);
    }

    /**
     * Adds "jobStartTime" from the background job's start, converted from a Date-like value to an
     * Instant.
     */
    private Map<String, Instant> getInstantFields(final ExtractNotificationPayload notificationPayload,
                                                  final IAuthenticatedUser authUser,
                                                  final IBackgroundJob bgJob) {
        final Map<String, Instant> instantFields = new HashMap<>();
        // Both the job and its start time must be non-null; a job that was not found or never
        // started yields an empty map.
        if (bgJob != null && bgJob.getStartedAt() != null) {
            instantFields.put("jobStartTime", bgJob.getStartedAt().toInstant());
        }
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
     * Each optional payload field is copied only when its has-check is true, so an unset field
     * produces no key at all.
     */
    private Map<String, String> getStringFields(final ExtractNotificationPayload notificationPayload,
                                                final Optional<ISystemUser> systemUserCancelling) {
        final Map<String, String> stringFields = new HashMap<>();
        if (notificationPayload.hasProjectName()) {
            stringFields.put("projectName", notificationPayload.getProjectName().getValue());
        }
        if (notificationPayload.hasScheduleName()) {
            stringFields.put("scheduleName", notificationPayload.getScheduleName().getValue());
        }
        if (notificationPayload.hasCancellationReason()) {
            stringFields.put("cancelReason", notificationPayload.getCancellationReason().getValue());
        }
        // The admin identifier prefers the system user's email and falls back to the friendly
        // name; for a user with no email but a friendly name, the friendly name is stored.
        if (systemUserCancelling.isPresent()) {
            String adminIdentifier = systemUserCancelling.get().getEmail();
            if (adminIdentifier == null) {
                adminIdentifier = systemUserCancelling.get().getFriendlyName();
            }
            stringFields.put("adminIdentifier", adminIdentifier);
        }

        return stringFields;
    }

    /**
     * Wraps the payload's user-to-notify id as a one-element set, for example {17} for an id of
     * 17.
     */
    private Set<Integer> getRecipients(final ExtractNotificationPayload notificationPayload) {
        final int userToNotifyId = notificationPayload.getUserToNotifyId().getValue();
        return ImmutableSet.of(userToNotifyId);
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
