/*
 * Builds the user notification sent after an extract job fails, by overriding
 * createNotificationRequests, which receives a builder, the protobuf payload, the subject entity,
 * the site and the content owner id. The notification content is assembled from four maps of int,
 * string, entity and instant fields, each filled by a private helper from the payload or the
 * subject. The string helper looks up the payload's own site by LUID and uses the site's
 * service-process user to resolve the requesting user and, for published connections, the
 * connection details. The content owner is the only targeted recipient, and site admins are
 * informed as a group. getScalingGroup returns the value given at construction.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.extracts.usernotifications.protobuf.v1.ExtractNotificationPayload;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectDetails;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectResolver;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientGroup;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class to generate User Notification request after an extract job has failed.
 * The content owner is targeted and the site admins are informed.
 */
public class ExtractJobFailureUserNotificationV2Generator extends ExtractUserNotificationGenerator {

    /**
     * Returned as is by getScalingGroup; the factory passes a fixed name here.
     */
    private final String m_scalingGroup;
    @SuppressWarnings("unused") private final IAppConfig m_app;
    private final IUserService m_userService;
    @SuppressWarnings("unused") private final IMostRecentRefreshDao m_mostRecentRefreshDao;
    @SuppressWarnings("unused") private final IExtractRefreshAlertService m_extractRefreshAlertService;
    /**
     * Used only by getEntityFields, to map a datasource subject to its unified data connection id.
     */
    private final IDataConnectionService m_dataConnectionService;

    @Autowired
    /* package */ ExtractJobFailureUserNotificationV2Generator(
            IAppConfig appConfig,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            IUserService userService,
            IWorkbookService workbookService,
            IDatasourceService datasourceService,
            IBackgroundJobService backgroundJobService,
            IFlowService flowService,
            IFlowDraftService flowDraftService,
            IMostRecentRefreshDao mostRecentRefreshDao,
            IExtractRefreshAlertService extractRefreshAlertService,
            IDataConnectionService dataConnectionService,
            IFeatureActivationService featureActivationService,
            IPublishedConnectionExtractableObjectResolver pconnObjectResolver,
            String eventType,
            String scalingGroup) {
        // Hands the shared services and the event type to the superclass; m_authorizationService,
        // m_siteService and m_pconnExtractableObjectResolver, used below but not declared in this
        // class, come from there.
        super(authorizationService, siteService, workbookService, datasourceService, backgroundJobService,
                flowService, flowDraftService, featureActivationService, pconnObjectResolver, userService, appConfig,
                eventType);
        m_app = appConfig;
        m_scalingGroup = scalingGroup;
        m_userService = userService;
        m_mostRecentRefreshDao = mostRecentRefreshDao;
        m_extractRefreshAlertService = extractRefreshAlertService;
        m_dataConnectionService = dataConnectionService;
    }

    @Override
    protected Collection<CreateUserNotificationRequest> createNotificationRequests(
            CreateUserNotificationRequest.Builder notificationBuilder,
            ExtractNotificationPayload notificationPayload,
            TableauEntity subject,
            ISite site,
            int contentOwnerId) {

        // The service-process user of the site passed in is the identity for every lookup in
        // getStringFields, including the user lookup, which is scoped to the payload's site
        // instead.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        // Get the data required for fields portion of the notification
        Map<String, Integer> intFields = getIntFields(notificationPayload);
        // Calls into the site, user and published connection services, so this step can throw from
        // those services, while the other three helpers read only the payload or the subject,
        // except for the data connection lookup in getEntityFields.
        Map<String, String> stringFields = getStringFields(authUser, subject, notificationPayload);
        Map<String, TableauEntity> entityFields = getEntityFields(subject);
        Map<String, Instant> instantFields = getInstantFields(notificationPayload);

        // Get notification content
        UserNotificationContent content = UserNotificationContent.builder()
                .withIntFields(intFields)
                .withInstantFields(instantFields)
                .withStringFields(stringFields)
                .withTableauEntityFields(entityFields)
                .build();

        // The recipient maps are keyed by role: the content owner id is the single TARGETED user,
        // and SITE_ADMINS is the single INFORMED group.
        CreateUserNotificationRequest request = notificationBuilder
                .withContent(content)
                .withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, ImmutableSet.of(contentOwnerId)))
                .withRecipientGroups(ImmutableMap.of(RecipientType.INFORMED, ImmutableSet.of(RecipientGroup.SITE_ADMINS)))
                .withEventTime(Instant.ofEpochSecond(
                        ((notificationPayload.getStartTime().getSeconds() +
                                notificationPayload.getDuration().getSeconds())/1000),
                        notificationPayload.getStartTime().getNanos() +
                                notificationPayload.getDuration().getNanos()))
                .build();
        // Each failure yields exactly one request, held in a one-element immutable set.
        return ImmutableSet.of(request);
    }

    /**
     * Get the instant data for this notification.
     */
    private Map<String, Instant> getInstantFields(ExtractNotificationPayload notificationPayload) {
        // A new mutable map on each call, so callers never share field maps between notifications.
        Map<String, Instant> instantFields = new HashMap<>();
        // Both instants are read from the payload without a has check, so both keys are always
        // present.
        instantFields.put("jobCreationTime",
                Instant.ofEpochSecond(notificationPayload.getStartTime().getSeconds()/1000,
                        notificationPayload.getStartTime().getNanos()));

        instantFields.put("jobDuration",
                Instant.ofEpochSecond(notificationPayload.getDuration().getSeconds()/1000,
                        notificationPayload.getDuration().getNanos()));
        return instantFields;
    }

    /**
     * Get the string data for this notification.
     */
    private Map<String, String> getStringFields(
            IAuthenticatedUser authUser,
            TableauEntity subject,
            ExtractNotificationPayload notificationPayload) {
        Map<String, String> stringFields = new HashMap<>();
        // projectName is put only when the payload carries it; otherwise the key is left out
        // rather than set to a placeholder.
        if (notificationPayload.hasProjectName()) {
            stringFields.put("projectName",
                    notificationPayload.getProjectName().getValue());
        }

        // Get the user account of the person who requested the failed job.
        // We must use the site of the extracts job.
        String siteLuid = notificationPayload.getSiteLuid().getValue();
        // The site passed to createNotificationRequests is not used here; the user lookup is
        // scoped to this site's id.
        ISite site = m_siteService.getSiteByLuid(siteLuid);

        // Get the user
        IUser requestingUser = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserForLuid(
                        authUser,
                        notificationPayload.getRequestOwnerLuid().getValue(),
                        site.getId()));

        // When the lookup returns null, the requestedBy key is left out. Otherwise the email is
        // used, and the system user's friendly name is the fallback only when the email is null.
        if (requestingUser != null) {
            String requestedBy = requestingUser.getEmail();
            if (requestedBy == null) {
                requestedBy = requestingUser.getSystemUser().getFriendlyName();
            }
            stringFields.put("requestedBy", requestedBy);
        }

        // Get the exception related fields.
        stringFields.put("exceptionMessage",
                notificationPayload.getExceptionMessage().getValue());
        // Unlike projectName, both exception fields are written without a has check, so these keys
        // are always present.
        stringFields.put("exceptionClassName",
                notificationPayload.getExceptionClassName().getValue());

        // Get the Published Connection details if it's a Published Connection.
        if (subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
                subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION))
        {
            // Runs only for the two published connection types. The extractable object is resolved
            // by the payload's object LUID as the service user, and it supplies the name and URL.
            IPublishedConnectionExtractableObjectDetails pconn =
                    m_pconnExtractableObjectResolver.resolveExtractableObjectId(
                            authUser, notificationPayload.getObjectLuid().getValue());
            stringFields.put("publishedConnectionName",
                    pconn.getName());
            stringFields.put("publishedConnectionUrl",
                    pconn.getUrl());
            // set the extract operation type
            stringFields.put("extractOperationType",
                    notificationPayload.getOperationType().getValue());
        }

        return stringFields;
    }

    /**
     * Get the integer data for this notification.
     */
    private Map<String, Integer> getIntFields(ExtractNotificationPayload notificationPayload) {
        Map<String, Integer> intFields = new HashMap<>();
        // Both int fields are optional in the payload, and each key is added only when its value
        // is present, so the map can be empty.
        if (notificationPayload.hasFailureStatusCode()) {
            intFields.put("statusCodeId", notificationPayload.getFailureStatusCode().getValue());
        }

        if (notificationPayload.hasConsecutiveFailureCount()) {
            intFields.put("consecutiveFailureCount",
                    notificationPayload.getConsecutiveFailureCount().getValue());
        }
        return intFields;
    }

    /**
     * Get the Tableau Entity data for the notification.
     */
    private Map<String, TableauEntity> getEntityFields(
            TableauEntity subject) {

        // Example: a WORKBOOK subject gives {"workbook": subject}, and a DATASOURCE with id 42
        // gives {"dataConnection": a DATA_CONNECTION entity with the unified id that the service
        // returns for 42}. Any other type, such as a flow, gives an empty map.
        Map<String, TableauEntity> entityFields = new HashMap<>();
        if (subject.getType().equals(TableauEntityType.WORKBOOK)) {
            // workbook
            entityFields.put("workbook", subject);
        } else if (subject.getType().equals(TableauEntityType.DATASOURCE)) {
            // data connection
            int unifiedDataConnectionId = m_dataConnectionService
                    .getUnifiedDataConnectionIdFromPublishedDatasourceId(subject.getId());
            TableauEntity dataConnection = TableauEntity.of(
                    TableauEntityType.DATA_CONNECTION, unifiedDataConnectionId);

            entityFields.put("dataConnection", dataConnection);
        } else if (subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION) ||
                subject.getType().equals(TableauEntityType.PUBLISHED_CONNECTION_REVISION)) {
            // Published Connection
            entityFields.put("publishedConnection", subject);
        }

        return entityFields;
    }

    @Override
    public String getScalingGroup() {
        return m_scalingGroup;
    }
}
