/*
 * Builds the one user notification sent when an extract job fails for a workbook or data source
 * subject. createNotificationRequests fetches the background job named in the payload, using the
 * site's service process user. It then fills four keyed maps of integers, strings, instants and
 * entities through the private helpers, each of which starts its own map from scratch.
 * addWorkbookCount runs after them because it writes into the integer and string maps they return.
 * The maps go into a single content object, and the request is addressed to the content owner with
 * admin groups informed. getScalingGroup returns the label fixed at construction.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.extracts.usernotifications.protobuf.v1.ExtractNotificationPayload;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectResolver;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.dao.IMostRecentRefreshDao;
import com.elverel.domain.extracts.entity.MostRecentRefresh;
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
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Specific implementation of UNG for ExtractCreationFailed, ExtractRefreshFailed, and ExtractRefreshSuspended user
 * notifications. Note that the proto for all three notifications are the same.
 *
 */
public class ExtractJobFailureUserNotificationGenerator extends ExtractUserNotificationGenerator {

    /**
     * Label returned by getScalingGroup; it is set once in the constructor and read nowhere else
     * in this class.
     */
    private final String m_scalingGroup;
    /**
     * Config source for the lookBackDays and failureThreshold integers in every notification.
     */
    private final IAppConfig m_app;
    private final IUserService m_userService;
    /**
     * Queried for the most recent refresh record that supplies lastSuccessTime.
     */
    private final IMostRecentRefreshDao m_mostRecentRefreshDao;
    /**
     * Supplies the impacted workbooks of a data source subject, used for workbookCount and
     * workbookName.
     */
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    /**
     * Translates a data source subject's id into the data connection id stored under
     * dataConnection.
     */
    private final IDataConnectionService m_dataConnectionService;

    /**
     * The shared collaborators and the event type go to the superclass. The fields here keep only
     * what this class reads itself, and the user service and config are both passed up and kept.
     */
    @Autowired
    ExtractJobFailureUserNotificationGenerator(final IAppConfig appConfig,
                                               final IAuthorizationService authorizationService,
                                               final ISiteService siteService,
                                               final IUserService userService,
                                               final IWorkbookService workbookService,
                                               final IDatasourceService datasourceService,
                                               final IBackgroundJobService backgroundJobService,
                                               final IFlowService flowService,
                                               final IFlowDraftService flowDraftService,
                                               final IMostRecentRefreshDao mostRecentRefreshDao,
                                               final IExtractRefreshAlertService extractRefreshAlertService,
                                               final IDataConnectionService dataConnectionService,
                                               final IFeatureActivationService featureActivationService,
                                               final IPublishedConnectionExtractableObjectResolver pconnObjectResolver,
                                               final String eventType,
                                               final String scalingGroup) {
        super(authorizationService, siteService, workbookService, datasourceService, backgroundJobService, flowService,
              flowDraftService, featureActivationService, pconnObjectResolver, userService, appConfig, eventType);
        m_app = appConfig;
        m_scalingGroup = scalingGroup;
        m_userService = userService;
        m_mostRecentRefreshDao = mostRecentRefreshDao;
        m_extractRefreshAlertService = extractRefreshAlertService;
        m_dataConnectionService = dataConnectionService;

    }

    /**
     * Returns a set holding exactly one request. The same authenticated user is passed to every
     * lookup below that takes one, so all of them run in the context of the site's service process
     * user.
     */
    @Override
    protected Collection<CreateUserNotificationRequest> createNotificationRequests(CreateUserNotificationRequest.Builder notificationBuilder,
                                                                                   ExtractNotificationPayload notificationPayload,
                                                                                   TableauEntity subject,
                                                                                   ISite site,
                                                                                   int contentOwnerId) {
        final IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        // The job id is unwrapped from the payload. getStringFields and getInstantFields
        // dereference bgJob without a null check, so the job must be found.
        final IBackgroundJob bgJob = m_backgroundJobService.findById(authUser, notificationPayload.getBackgroundJobId()
            .getValue());
        final Map<String, Integer> intFields = getIntFields(notificationPayload);
        final Map<String, String> stringFields = getStringFields(notificationPayload, subject, authUser, bgJob);
        final Map<String, Instant> instantFields = getInstantFields(subject, bgJob);
        final Map<String, TableauEntity> entityFields = getEntityFields(subject);

        // Must run after the maps exist, because it mutates intFields and stringFields in place
        // rather than returning values.
        addWorkbookCount(authUser, contentOwnerId, subject, stringFields, intFields);

        final UserNotificationContent content = UserNotificationContent.builder()
                                                                       .withIntFields(intFields)
                                                                       .withStringFields(stringFields)
                                                                       .withInstantFields(instantFields)
                                                                       .withTableauEntityFields(entityFields)
                                                                       .build();

        // contentOwnerId is the only TARGETED recipient; admins are added through recipient groups
        // rather than user ids.
        final CreateUserNotificationRequest request = notificationBuilder.withContent(content)
            .withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, ImmutableSet.of(contentOwnerId)))
            .withRecipientGroups(ImmutableMap.of(RecipientType.INFORMED, ImmutableSet.of(RecipientGroup.SITE_ADMINS)))
            .withRecipientGroups(ImmutableMap.of(RecipientType.INFORMED, ImmutableSet.of(RecipientGroup.SYSTEM_ADMINS)))
            .build();

        // An immutable single-element set satisfies the collection return type.
        return ImmutableSet.of(request);

    }

    /**
     * workbookCount starts at 1 and stays there for any subject that is not a data source. For a
     * data source, it impersonates the recipient, gets the data source's alert in the recipient's
     * locale, and counts the impacted workbook ids of the first alert only. For example, three ids
     * give workbookCount 3 and no workbookName, while one id gives 1 plus that alert's first
     * impacted workbook name.
     */
    private void addWorkbookCount(final IAuthenticatedUser authUser,
                                  final int recipientUserId,
                                  final TableauEntity subject,
                                  final Map<String, String> stringFields,
                                  final Map<String, Integer> intFields) {
        int workbookCount = 1;
        if (subject.getType() == TableauEntityType.DATASOURCE) {
            final int id = subject.getId();
            // Impersonation makes the alert lookup run as the recipient instead of the service
            // process user.
            final IAuthenticatedUser recipientUser = m_authorizationService.impersonateUser(authUser, recipientUserId);
            // The locale code comes from the recipient's system user and is turned into a Locale
            // for the alert lookup.
            final String localeCode = m_userService.getLocaleForSystemUser(recipientUser.getUser()
                                                                                         .getSystemUser()
                                                                                         .getSystemUserId());
            // Get alert data
            final AlertData alertData = m_extractRefreshAlertService.getAlertForDatasource(recipientUser,
                                                                                           id,
                                                                                           new Locale(localeCode));
            // Set datasource workbook count
            workbookCount = alertData.getAlert(0).impactedWorkbookIds.size();

            //If datasource has one dependent workbook we set workbookName
            if (workbookCount == 1) {
                // This cannot clash with getStringFields, which sets workbookName only for
                // workbook subjects and datasourceName for data sources.
                stringFields.put("workbookName", alertData.getAlert(0).impactedWorkbooks.get(0));
            }
        }
        // Written for every subject type, so the content always carries workbookCount.
        intFields.put("workbookCount", workbookCount);
    }

    /**
     * jobCreationTime is always set from the job, while lastSuccessTime is added only when a
     * refresh record with a creation time is found.
     */
    private Map<String, Instant> getInstantFields(final TableauEntity subject,
                                                  final IBackgroundJob bgJob) {

        final Map<String, Instant> instantFields = new HashMap<>();
        instantFields.put("jobCreationTime", bgJob.getCreatedAt().toInstant());

        // Stays null for subject types other than workbook and data source, which leaves
        // lastSuccessTime out for them.
        MostRecentRefresh lastRefresh = null;
        if (subject.getType().equals(TableauEntityType.WORKBOOK)) {
            lastRefresh = m_mostRecentRefreshDao.getWorkbookEvent(subject.getId(), null, false, null);
        } else if (subject.getType().equals(TableauEntityType.DATASOURCE)) {
            lastRefresh = m_mostRecentRefreshDao.getDatasourceEvent(subject.getId(), false, null);
        }

        // Both checks matter: a missing record and a record without a time each skip the key
        // instead of throwing.
        if (lastRefresh != null && lastRefresh.getCreatedAt() != null) {
            instantFields.put("lastSuccessTime", lastRefresh.getCreatedAt().toInstant());
        }

        return instantFields;
    }

    /**
     * exceptionMessage is always set. requestedBy, datasourceName and workbookName are added only
     * when their source lookup yields a value.
     */
    private Map<String, String> getStringFields(final ExtractNotificationPayload notificationPayload,
                                                final TableauEntity subject,
                                                final IAuthenticatedUser authUser,
                                                final IBackgroundJob bgJob) {
        final Map<String, String> stringFields = new HashMap<>();
        stringFields.put("exceptionMessage", notificationPayload.getExceptionMessage().getValue());

        // set requestor information, if any
        final Integer requesterId = bgJob.getCreatorId();
        // The creator id is a boxed Integer, so a job with no creator skips the requester lookup
        // entirely.
        if (requesterId != null) {
            // The user lookup goes through CheckedExceptionHandler.wrapUserVisibilityException,
            // and a null user leaves requestedBy out.
            final IUser jobRequester = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser,
                                                                                                    requesterId));
            if (jobRequester != null) {
                // The email is preferred, and when it is null the system user's friendly name is
                // used instead.
                String requestedBy = jobRequester.getEmail();
                if (requestedBy == null) {
                    requestedBy = jobRequester.getSystemUser().getFriendlyName();
                }
                stringFields.put("requestedBy", requestedBy);
            }
        }

        // Names are fetched as the service process user, and a null datasource or workbook leaves
        // its name key out.
        if (subject.getType().equals(TableauEntityType.DATASOURCE)) {
            final IDatasource datasource = m_datasourceService.getDatasource(authUser, subject.getId());
            if (datasource != null) {
                stringFields.put("datasourceName", datasource.getName());
            }

        } else if (subject.getType().equals(TableauEntityType.WORKBOOK)) {
            final IWorkbook workbook = m_workbookService.getWorkbook(authUser, subject.getId());
            if (workbook != null) {
                stringFields.put("workbookName", workbook.getName());
            }
        }
        return stringFields;
    }

    /**
     * statusCodeId and the two config values are always present. consecutiveFailureCount is added
     * only when the payload has that field, so an unset field is not sent as the protobuf default
     * of 0.
     */
    private Map<String, Integer> getIntFields(final ExtractNotificationPayload notificationPayload) {
        final Map<String, Integer> intFields = new HashMap<>();

        intFields.put("statusCodeId", notificationPayload.getFailureStatusCode().getValue());
        // Both config integers are fetched each time a notification is built.
        intFields.put("lookBackDays", m_app.getInt("wgserver.alerts.observed_days"));
        intFields.put("failureThreshold",
                      m_app.getInt("backgrounder.failure_threshold_for_run_prevention"));
        if (notificationPayload.hasConsecutiveFailureCount()) {
            intFields.put("consecutiveFailureCount",
                          notificationPayload.getConsecutiveFailureCount().getValue());
        }

        return intFields;
    }

    /**
     * A workbook subject is stored as itself under workbook. A data source subject is replaced by
     * its unified data connection, wrapped as a DATA_CONNECTION entity under dataConnection, and
     * any other type yields an empty map.
     */
    private Map<String, TableauEntity> getEntityFields(final TableauEntity subject) {

        final Map<String, TableauEntity> entityFields = new HashMap<>();

        // Add workbook or datasource's corresponding data connection here if subject type is datasource/workbook.
        if (subject.getType().equals(TableauEntityType.WORKBOOK)) {
            entityFields.put("workbook", subject);
        } else if (subject.getType().equals(TableauEntityType.DATASOURCE)) {
            // The returned id becomes the id of the new data connection entity.
            final int unifiedDataConnectionId = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(subject.getId());
            entityFields.put("dataConnection", TableauEntity.of(TableauEntityType.DATA_CONNECTION,
                                                               unifiedDataConnectionId));
        }

        return entityFields;
    }

    /**
     * Returns the label the factory passed in, such as ExtractRefreshFailedUNG for the refresh
     * failure bean.
     */
    @Override
    public String getScalingGroup() {
        return m_scalingGroup;
    }
}
