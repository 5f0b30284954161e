/*
 * Builds the creation request for an ExtractCreationSucceeded notification from the subject, site
 * and content owner id that are passed to createNotificationRequests. It looks up the background
 * job named in the payload as the site's service process user. From that job it builds content
 * recording who requested the job and when it was created. The request goes to the content owner
 * alone as a targeted recipient. getScalingGroup supplies the UNG-suffixed form of the name that
 * is passed to the base constructor.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractCreationSuccessUserNotificationGenerator extends ExtractUserNotificationGenerator
{
    @Autowired
    ExtractCreationSuccessUserNotificationGenerator(
        IAuthorizationService authorizationService,
        IUserService userService,
        ISiteService siteService,
        IWorkbookService workbookService,
        IDatasourceService datasourceService,
        IBackgroundJobService backgroundJobService,
        IFlowService flowService,
        IFlowDraftService flowDraftService,
        IFeatureActivationService featureActivationService,
        IPublishedConnectionExtractableObjectResolver pconnExtractableObjectResolver,
        IAppConfig appConfig)
    {
        // The base constructor takes userService after pconnExtractableObjectResolver, which
        // differs from this constructor's parameter order. The final string is the name that
        // getScalingGroup extends with UNG.
        super(
                authorizationService,
                siteService,
                workbookService,
                datasourceService,
                backgroundJobService,
                flowService,
                flowDraftService,
                featureActivationService,
                pconnExtractableObjectResolver,
                userService,
                appConfig,
                "ExtractCreationSucceeded");

        // getStringFields reads this private field. m_authorizationService and
        // m_backgroundJobService, used below, are inherited from ExtractUserNotificationGenerator.
        m_userService = userService;
    }

    @Override
    protected Collection<CreateUserNotificationRequest> createNotificationRequests(CreateUserNotificationRequest.Builder notificationBuilder,
                                                                                   ExtractNotificationPayload notificationPayload,
                                                                                   TableauEntity subject,
                                                                                   ISite site,
                                                                                   int contentOwnerId)
    {
        // The job lookup acts as the site's service process user, and the same user is passed to
        // getStringFields for the requester lookup.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        // The job id is the wrapped value inside the protobuf payload. Both field helpers read
        // from the returned job directly, so this lookup must find a job.
        IBackgroundJob bgJob = m_backgroundJobService.findById(authUser, notificationPayload.getBackgroundJobId().getValue());

        UserNotificationContent content = UserNotificationContent.builder()
                .withStringFields(getStringFields(authUser, bgJob))
                .withInstantFields(getInstantFields(bgJob))
                .build();

        // The caller's builder is completed here with content and exactly one targeted recipient.
        // For example, owner 17 yields {TARGETED: {17}}.
        CreateUserNotificationRequest notificationRequest = notificationBuilder
                .withContent(content)
                .withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, ImmutableSet.of(contentOwnerId)))
                .build();

        // The returned collection always holds exactly one request.
        return ImmutableSet.of(notificationRequest);
    }

    private Map<String, String> getStringFields(IAuthenticatedUser authUser, IBackgroundJob bgJob)
    {
        Map<String, String> stringFields = new HashMap<>();
        Integer requesterId = bgJob.getCreatorId();
        // The requester is the job's creator, read from the job, while the recipient is the
        // contentOwnerId passed in separately.
        IUser requestingUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, requesterId));
        if (requestingUser != null)
        {
            String requestedBy = requestingUser.getEmail();
            // When the user has no email, this falls back to the system user's friendly name. If
            // the user lookup returns null, requestedBy is left out entirely.
            if (null == requestedBy)
            {
                requestedBy = requestingUser.getSystemUser().getFriendlyName();
            }
            stringFields.put("requestedBy", requestedBy);
        }
        return stringFields;
    }

    private Map<String, Instant> getInstantFields(IBackgroundJob bgJob)
    {
        Map<String, Instant> instantFields = new HashMap<>();
        // requestedAtTime is the job's creation time, converted with toInstant to fit the Instant
        // map.
        instantFields.put("requestedAtTime", bgJob.getCreatedAt().toInstant());
        return instantFields;
    }

    /**
     * Returns the UNG-suffixed form of the name passed to the base constructor, the same pairing
     * the cancellation factories use for their two strings.
     */
    @Override
    public String getScalingGroup()
    {
        return "ExtractCreationSucceededUNG";
    }

    private final IUserService m_userService;
}
