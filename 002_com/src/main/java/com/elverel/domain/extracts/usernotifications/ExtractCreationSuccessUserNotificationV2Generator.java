/*
 * Builds the V2 notification sent to one content owner when an extract creation succeeds. The base
 * class's flow hands createNotificationRequests a prepared builder, the payload, the subject
 * entity, the site and the owner id. This method fetches the site's service process user and
 * passes it to getStringFields, which resolves the requesting user and, for published connection
 * subjects, the connection's name and URL. getInstantFields and getEntityFields add the request
 * time and the subject entity, and the three maps become the notification content. Exactly one
 * request is returned, targeted at the content owner.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component, so the container builds it through the package-private
 * constructor below, with every service injected.
 */
@Component
public class ExtractCreationSuccessUserNotificationV2Generator
    extends ExtractUserNotificationGenerator {
/**
 * Kept here as well as passed to the superclass because getStringFields needs it to look up the
 * requesting user. The authorization, site and resolver fields used below are not declared in this
 * class, so they come from the superclass.
 */
private final IUserService m_userService;
    @Autowired
    ExtractCreationSuccessUserNotificationV2Generator(IAuthorizationService authorizationService, IUserService userService,
                                                      ISiteService siteService, IWorkbookService workbookService, IDatasourceService datasourceService,
                                                      IBackgroundJobService backgroundJobService, IFlowService flowService, IFlowDraftService flowDraftService,
                                                      IFeatureActivationService featureActivationService,
                                                      IPublishedConnectionExtractableObjectResolver pconnExtractableObjectResolver, IAppConfig appConfig) {
        // The last argument is the event type this generator handles; getScalingGroup returns a
        // different constant.
        super(authorizationService, siteService, workbookService, datasourceService,  backgroundJobService, flowService, flowDraftService, featureActivationService, pconnExtractableObjectResolver, userService, appConfig,
                "ExtractCreationSucceededV2");
        m_userService = userService;
    }

    @Override
    protected Collection<CreateUserNotificationRequest> createNotificationRequests(CreateUserNotificationRequest.Builder notificationBuilder,
            ExtractNotificationPayload notificationPayload, TableauEntity subject, ISite site, int contentOwnerId)
    {
        // The service process user for the parameter site is the identity passed to both the user
        // lookup and the published connection lookup.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        UserNotificationContent content = UserNotificationContent.builder()
                .withStringFields(getStringFields(authUser, subject, notificationPayload))
                .withInstantFields(getInstantFields(notificationPayload))
                .withTableauEntityFields(getEntityFields(subject))
                .build();
        // The event time adds the payload's start and duration seconds, divides the sum by 1000
        // with integer division, and adds the two nanos parts; ofEpochSecond carries any nanos
        // beyond one second into the seconds. For example, start 5000 and duration 3000 in the
        // seconds fields with zero nanos give 8000 / 1000 = epoch second 8.
        CreateUserNotificationRequest request = notificationBuilder.
                withContent(content).
                // add the target user to the list of recipients
                        withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, ImmutableSet.of(contentOwnerId))).
                        withEventTime(Instant.ofEpochSecond((notificationPayload.getStartTime().getSeconds() + notificationPayload.getDuration().getSeconds())/1000, notificationPayload.getStartTime().getNanos() + notificationPayload.getDuration().getNanos())).
                        build();
        // A single-element immutable set, so each call yields exactly one notification.
        return ImmutableSet.of(request);
    }

    /**
     * Given the subject, create map of string fields contained in the notification.
     * @return a map of string-string key-value pairs.
     */
    private Map<String, String> getStringFields(IAuthenticatedUser authUser, TableauEntity subject, ExtractNotificationPayload notificationPayload) {
        Map<String, String> stringFields = new HashMap<>();

        // add the requesting user's email, or their friendly name if there is no email
        ISite site = m_siteService.getSiteByLuid(notificationPayload.getSiteLuid().getValue());

        // The site is fetched again by the payload's site LUID rather than taken from the caller.
        // The lookup runs through CheckedExceptionHandler.wrapUserVisibilityException, so handling
        // of the user service's checked exception is decided there.
        IUser requestingUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForLuid(
                authUser, notificationPayload.getRequestOwnerLuid().getValue(), site.getId()));

        // A null user leaves requestedBy out of the map altogether, so readers of the content must
        // cope with the key being absent.
        if(requestingUser != null) {
            String requestedBy = requestingUser.getEmail();

            // The email is preferred, and the system user's friendly name is used only when the
            // email is null.
            if(requestedBy == null) {
                requestedBy = requestingUser.getSystemUser().getFriendlyName();
            }
            stringFields.put("requestedBy", requestedBy);
        }

        // Same type test as getEntityFields. For any other subject type, only requestedBy can be
        // present, and the map may end up empty.
        if(subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
               subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {

            // Resolved with the service process user from the payload's object LUID, not from the
            // subject entity.
            IPublishedConnectionExtractableObjectDetails pconn = m_pconnExtractableObjectResolver
                    .resolveExtractableObjectId(authUser, notificationPayload.getObjectLuid().getValue());
            stringFields.put("publishedConnectionName", pconn.getName());
            stringFields.put("publishedConnectionUrl", pconn.getUrl());

            // The operation type is reported only for published connection subjects.
            stringFields.put("extractOperationType", notificationPayload.getOperationType().getValue());
        }

        return stringFields;
    }

    /**
     * @return a map of instant key-value pairs.
     */
    private Map<String, Instant> getInstantFields(ExtractNotificationPayload notificationPayload) {
        Map<String, Instant> instantFields = new HashMap<>();

        // Uses the start time alone with the same seconds / 1000 step as the event time; a start
        // seconds field of 5000 with zero nanos becomes epoch second 5.
        instantFields.put("requestedAtTime",
                          Instant.ofEpochSecond(notificationPayload.getStartTime().getSeconds()/1000,
                                  notificationPayload.getStartTime().getNanos()));
        return instantFields;
    }

    /**
     * Add the subject as the published connection entity when it is a published connection or one of its revisions.
     * @param subject the TableauEntity
     * @return a map of (String, TableauEntity) key-value pairs of all entity fields.
     */
    private Map<String, TableauEntity> getEntityFields(TableauEntity subject) {

        Map<String, TableauEntity> entityFields = new HashMap<>();

        // Any other subject type returns an empty map, so the notification then carries no entity
        // fields.
        if(subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
                subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {

            entityFields.put("publishedConnection", subject);
        }
        return entityFields;
    }

    /**
     * Fixed scaling group name, distinct from the event type string passed to the superclass.
     */
    @Override
    public String getScalingGroup() {
        return "ExtractCreationSucceededUNGV2";
    }
}
