/*
 * Serves the schedule operations of the REST API. It checks the caller's role, turns request view
 * models into domain schedule attributes, and calls the scheduling, site, subscription and
 * migration services. It then builds TsResponse objects through ViewModelObjectFactory. Most
 * methods follow one path: permission or feature checks first, then a schedule lookup through
 * RestApiScheduleHelpers, then the domain call, and last the translation of domain exceptions into
 * REST exceptions that carry an error code and a localization key. getSchedule, updateSchedule and
 * the delete path answer a hidden schedule as not found. The class keeps no mutable state, and its
 * injected services are final and set once in the constructor.
 */
package com.elverel.api.rest.schedules;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiExecutionOrder;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiScheduleType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.viewmodels.ScheduleType;
import com.elverel.api.rest.viewmodels.SiteListType;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ISelfServiceSchedulesSiteMigrationService;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleAttributesBuilder;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.InvalidScheduleNameException;
import com.elverel.domain.exceptions.InvalidSchedulePriorityException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ScheduleNameExistsException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implements {@link IRestApiScheduleAppService}
 */
@Component
public class RestApiScheduleAppService implements IRestApiScheduleAppService {

    /**
     * Used only to get the service-process user of the caller's site when getScheduleExtracts
     * resolves workbook and datasource luids.
     */
    private final IAuthorizationService m_authorizationService;
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    private final RestApiHelper m_restApiHelper;
    private final RestApiScheduleHelpers m_scheduleHelpers;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final ISubscriptionService m_subscriptionService;
    /**
     * Used only by createSchedule, to add warnings to the response for the created schedule.
     */
    private final RestApiDataAccelerationAppService m_materializedViewsAppService;
    private final ISelfServiceSchedulesSiteMigrationService m_selfServiceSchedulesSiteMigrationService;
    /**
     * Used only to gate the self-service schedule migration on its feature flag.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Spring injects all ten collaborators through this constructor, and none of them is checked
     * for null here.
     */
    @Autowired
    public RestApiScheduleAppService(
        IAuthorizationService authorizationService,
        IExtractRefreshAlertService extractRefreshAlertService,
        RestApiHelper restApiHelper,
        RestApiScheduleHelpers scheduleHelpers,
        ISchedulingService schedulingService,
        ISiteService siteService,
        ISubscriptionService subscriptionService,
        RestApiDataAccelerationAppService materializedViewsAppService,
        ISelfServiceSchedulesSiteMigrationService selfServiceSchedulesSiteMigrationService,
        IFeatureActivationService featureActivationService) {

        m_authorizationService = authorizationService;
        m_extractRefreshAlertService = extractRefreshAlertService;
        m_restApiHelper = restApiHelper;
        m_scheduleHelpers = scheduleHelpers;
        m_schedulingService = schedulingService;
        m_siteService = siteService;
        m_subscriptionService = subscriptionService;
        m_materializedViewsAppService = materializedViewsAppService;
        m_selfServiceSchedulesSiteMigrationService = selfServiceSchedulesSiteMigrationService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public TsResponse createSchedule(IAuthenticatedUser authUser, ScheduleType requestPayload, LanguageCode requestLangCode) {
        // The role check runs before payload validation, so a caller who is not an admin gets the
        // forbidden error even when the payload is malformed.
        if (!authUser.isSystemAdmin()) {
            throw new ForbiddenRestException(
                "The user must be system admin to be able to create a schedule",
                RestApiErrorResponseCode.CREATE_SCHEDULE_FORBIDDEN,
                "errors.forbidden.detail.schedule.create_schedule");
        }

        // Validation and the builder steps below run outside the try block, so anything they
        // throw, including from the fromString conversions, reaches the caller as thrown instead
        // of as the generic create error.
        m_scheduleHelpers.validateCreateSchedulePayload(requestPayload);

        // Maps the request strings onto domain values: the execution order becomes a parallel
        // flag, and the type string becomes the scheduled action.
        ScheduleAttributesBuilder scheduleAttributesBuilder =
            new ScheduleAttributesBuilder()
                .withName(requestPayload.getName())
                .withPriority(requestPayload.getPriority())
                .withParallel(RestApiExecutionOrder.fromString(requestPayload.getExecutionOrder()).isParallel())
                .withAction(RestApiScheduleType.fromString(requestPayload.getType()).getScheduledAction());

        // Frequency settings go onto the same builder, so they must be added before build() is
        // called inside the try block.
        m_scheduleHelpers.addFrequencyDetailsToScheduleAttributes(scheduleAttributesBuilder,
            requestPayload.getFrequencyDetails(),
            requestPayload.getFrequency());

        try {
            ISchedule createdSchedule = m_schedulingService.createSchedule(authUser, scheduleAttributesBuilder.build());

            TsResponse response = ViewModelObjectFactory.createScheduleResponse(createdSchedule);

            // Warnings are added to the response after it is built from the created schedule, and
            // their text uses the request's language code.
            m_materializedViewsAppService.addMaterializedViewsScheduleWarningsIfNeeded(response, createdSchedule, requestLangCode);

            return response;
        } catch (FeatureNotEnabledException ex) {
            throw new ForbiddenRestException(
                "Your site is not authorized to run flows.",
                RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.flow.scheduling_forbidden");
        } catch (InvalidParameterException ex) {
            // Any InvalidParameterException from the scheduling service is reported as a schedule
            // name conflict, with the requested name as the message argument.
            throw new ResourceConflictRestException(
                RestApiErrorResponseCode.SCHEDULE_NAME_EXISTS,
                "errors.resource_conflict.detail.schedule_name_exists",
                ex,
                requestPayload.getName());
        } catch (Exception ex) {
            // Catch-all for the try block: any other exception, including one from building the
            // response or adding warnings, becomes a generic create error that names the schedule.
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_CREATE_SCHEDULE_ERROR,
                "errors.bad_request.detail.generic_create_schedule_error",
                ex,
                requestPayload.getName());
        }
    }

    /**
     * Runs the whole delete in one transaction and joins an existing one if there is one.
     * rollbackFor Exception also rolls back on checked exceptions. Spring applies this through its
     * proxy, so calling deleteScheduleImpl directly runs without this transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void deleteSchedule(IAuthenticatedUser authUser, String scheduleLuid) {
        deleteScheduleImpl(authUser, scheduleLuid);
    }

    /**
     * Holds the delete logic. It has no transactional annotation of its own, so only calls made
     * through deleteSchedule get the rollback declared there.
     */
    @VisibleForTesting
    public void deleteScheduleImpl(IAuthenticatedUser authUser, String scheduleLuid) {
        if (!authUser.isSystemAdmin()) {
            throw new ForbiddenRestException(
                "The user must be system admin to be able to delete schedule",
                RestApiErrorResponseCode.DELETE_SCHEDULE_FORBIDDEN,
                "errors.forbidden.detail.schedule.delete_schedule");
        }

        // The lookup sits outside the try, so its exceptions pass through unmapped. A hidden
        // schedule is raised as NotFoundException inside the try, so it maps to the same not-found
        // response as a missing one.
        ISchedule schedule = m_scheduleHelpers.getSchedule(authUser, scheduleLuid);
        try {
            if (schedule.isHidden()) {
                throw new NotFoundException(
                    SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    String.format("Schedule with luid %s is hidden.", scheduleLuid));
            }

            // Records tied to the schedule id are removed in order: failed-task alert events, then
            // subscriptions, then the schedule itself. A failure at any step throws out of the
            // method, which triggers the rollback declared on deleteSchedule.
            int scheduleId = schedule.getId();
            m_extractRefreshAlertService.deleteFailedTaskEvents(authUser, scheduleId);
            m_subscriptionService.deleteAllSubscriptionsForSchedule(authUser, scheduleId);
            m_schedulingService.deleteSchedule(authUser, scheduleId);
        } catch (NotFoundException ex) {
            throw new ResourceNotFoundRestException(
                RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
                "errors.resource_not_found.detail.schedule",
                ex,
                scheduleLuid);
        } catch (Exception ex) {
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_DELETE_SCHEDULE_ERROR,
                "errors.bad_request.detail.generic_delete_schedule_error",
                ex,
                scheduleLuid);
        }
    }

    @Override
    public TsResponse getSchedule(IAuthenticatedUser authUser, String scheduleLuid) {
        try {
            // Unlike delete and update, this lookup is inside the try, so a NotFoundException from
            // it becomes a not-found response.
            ISchedule schedule = m_scheduleHelpers.getSchedule(authUser, scheduleLuid);
            if (schedule.isHidden()) {
                throw new NotFoundException(
                    SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND,
                    String.format("Schedule with luid %s is hidden.", scheduleLuid));
            }

            // The flag is true when the schedule's action has no REST API schedule type. Such
            // schedules are answered as not found instead of being returned.
            boolean isScheduleSupportedByRestApi =
                (RestApiScheduleType.fromScheduledAction(schedule.getScheduledAction()) == null);
            if (isScheduleSupportedByRestApi) {
                throw new ResourceNotFoundRestException(
                    String.format("Schedule has '%s' a service action type that is not visible to users."
                        , scheduleLuid),
                    RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
                    "errors.resource_not_found.detail.schedule",
                    scheduleLuid);
            }

            return ViewModelObjectFactory.createScheduleResponse(schedule);
        } catch (RestException ex) {
            throw ex;
        } catch (NotFoundException ex) {
            throw new ResourceNotFoundRestException(
                RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
                "errors.resource_not_found.detail.schedule",
                ex,
                scheduleLuid);
        } catch (Exception ex) {
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_QUERY_SCHEDULE_ERROR,
                "errors.bad_request.detail.generic_query_schedule_error",
                ex,
                scheduleLuid);
        }
    }

    @Override
    public TsResponse getScheduleExtracts(IAuthenticatedUser authUser, String scheduleLuid, PagingParams pagingParams) {
        // Either admin role passes. For other callers, the site luid is looked up only to fill the
        // forbidden error's message arguments.
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);

            throw new ForbiddenRestException(
                String.format(
                    "User '%s' is not a content or system admin and is not authorized to query extract refreshes on schedule '%s'."
                    , authUser.getName(), scheduleLuid),
                RestApiErrorResponseCode.QUERY_EXTRACT_REFRESHES_FORBIDDEN,
                "errors.forbidden.detail.schedule.query_extract_refreshes",
                authUser.getName(),
                siteLuid,
                scheduleLuid);
        }

        ISchedule schedule;
        try {
            // Only NotFoundException is mapped here, and other lookup failures pass through as
            // thrown. This method does not reject hidden schedules.
            schedule = m_scheduleHelpers.getSchedule(authUser, scheduleLuid);
        } catch (NotFoundException ex) {
            throw new ResourceNotFoundRestException(
                RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
                "errors.resource_not_found.detail.schedule",
                ex,
                scheduleLuid);
        }

        ISchedule.ScheduledAction scheduleAction = schedule.getScheduledAction();
        // Only extract schedules are listed. Any other action is rejected as a bad request before
        // any tasks are queried.
        if (scheduleAction != ISchedule.ScheduledAction.EXTRACT) {
            throw new BadRequestRestException(
                "Cannot list extracts for non-extract schedule type.",
                RestApiErrorResponseCode.GENERIC_QUERY_EXTRACT_REFRESHES_ERROR,
                "errors.bad_request.detail.unsupported_schedule_action.non_extract",
                scheduleLuid);
        }

        PageOfItems items;
        Map resourcePerId;
        try {
            // The tasks are paged with the caller's paging params. Their workbook and datasource
            // luids are then resolved as the service-process user of the caller's site, not as the
            // caller.
            items = m_scheduleHelpers.getExtractRefreshTasksOnSchedule(authUser, schedule.getId(), pagingParams);
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            resourcePerId = m_restApiHelper.findWorkbookAndDatasourceLuids(serviceUser, items);
        } catch (RestException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_QUERY_EXTRACT_REFRESHES_ERROR,
                "errors.bad_request.detail.generic_query_extract_refreshs_error",
                ex,
                scheduleLuid);
        }
        // The response is built outside the try, so errors while building it are not mapped to
        // REST errors.
        return ViewModelObjectFactory.createQueryExtractsResponse(items, resourcePerId, pagingParams);
    }

    @Override
    public TsResponse getSchedules(IAuthenticatedUser authUser, PagingParams pagingParams) {
        // The filter params are built fresh for each call, and the site id below is read from them
        // for the authenticated user.
        FilterParams filterParams = new FilterParams(true, new ArrayList<>());

        // We currently only support showing SSS schedules for a user's current site.
        // In addition, we are only filtering this way when SSS is enabled on that site.
        Integer siteId = filterParams.getSiteId(authUser);
        boolean includeSelfServiceSchedules = false;
        // Self-service schedules are included only when a site id resolves and that site has them
        // enabled. A null id, or a site that cannot be found, leaves them out, and the other
        // schedules are still returned.
        if (siteId != null) {
            try {
                ISite site = m_siteService.getSite(authUser, siteId);
                includeSelfServiceSchedules = site.isSelfServiceSchedulesEnabled();
            } catch (NotFoundException ex) {
                // Ignore
            }
        }

        PageOfItems pageOfItems = m_schedulingService.getSchedulesWithTaskCounts(
            authUser, filterParams, new ArrayList<>(), pagingParams, includeSelfServiceSchedules);
        // The requested page is checked against the total count that the query reports, which is
        // only known after the query has run.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, pageOfItems.totalCount);
        return ViewModelObjectFactory.createSchedulesResponse(pageOfItems, pagingParams);
    }

    @Override
    public TsResponse updateSchedule(IAuthenticatedUser authUser, String scheduleLuid, ScheduleType schedulePayload) {
        if (!authUser.isSystemAdmin()) {
            throw new ForbiddenRestException(
                "Only server admins can update schedules",
                RestApiErrorResponseCode.UPDATE_SCHEDULE_FORBIDDEN,
                "errors.forbidden.detail.schedule.update_schedule");
        }

        // The lookup is outside the try, so its failures pass through unmapped. A hidden schedule
        // is rejected directly with a REST not-found before any attributes are built.
        ISchedule existingSchedule = m_scheduleHelpers.getSchedule(authUser, scheduleLuid);

        if (existingSchedule.isHidden()) {
            throw new ResourceNotFoundRestException(
                "Cannot update a hidden schedule",
                RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
                "errors.resource_not_found.detail.schedule",
                scheduleLuid);
        }

        // Attributes are built from both the payload and the existing schedule. This happens
        // outside the try, so exceptions from the helper reach the caller unmapped.
        ScheduleAttributes scheduleAttributes = m_scheduleHelpers.createUpdateScheduleAttributes(schedulePayload, existingSchedule);

        try {
            m_schedulingService.updateSchedule(authUser, existingSchedule.getId(), scheduleAttributes);

            // The schedule is read again by luid after the update, so the response shows the
            // stored values instead of echoing the payload.
            ISchedule updatedSchedule = m_scheduleHelpers.getSchedule(authUser, scheduleLuid);
            return ViewModelObjectFactory.createScheduleResponse(updatedSchedule);
        } catch (FeatureNotEnabledException ex) {
            throw new ForbiddenRestException(
                "Your site is not authorized to run flows.",
                RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.flow.scheduling_forbidden");
        } catch (ScheduleNameExistsException ex) {
            throw new ResourceConflictRestException(
                RestApiErrorResponseCode.SCHEDULE_NAME_EXISTS,
                "errors.resource_conflict.detail.schedule_name_exists",
                ex,
                schedulePayload.getName());
        } catch (InvalidScheduleNameException ex) {
            throw new BadRequestRestException(
                RestApiErrorResponseCode.INVALID_PARAMETER,
                "errors.bad_request.detail.schedule.invalid_name",
                ex);
        } catch (InvalidSchedulePriorityException ex) {
            throw new BadRequestRestException(
                RestApiErrorResponseCode.INVALID_PARAMETER,
                "errors.bad_request.detail.schedule.invalid_priority",
                ex);
        } catch (Exception ex) {
            // Any other failure from the update or the re-read becomes a generic update error that
            // names the schedule luid.
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_UPDATE_SCHEDULE_ERROR,
                "errors.bad_request.detail.generic_update_schedule_error",
                ex,
                scheduleLuid);
        }
    }


    @Override
    public TsResponse migrateToSelfServiceSchedulesForRefresh(IAuthenticatedUser authUser, SiteListType siteList) {
        // The feature flag is checked before the role, so while the flag is off every caller,
        // admin or not, gets the disabled-feature error.
        if (!m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh")) {
            throw new ForbiddenRestException(
                "The feature flag is off",
                RestApiErrorResponseCode.METHOD_NOT_ALLOWED,
                "errors.forbidden.detail.schedule.sss_for_refresh_disabled");
        }

        if (!authUser.isSystemAdmin()) {
            throw new ForbiddenRestException(
                "The user must be system admin to migrate sites to custom schedules",
                RestApiErrorResponseCode.METHOD_NOT_ALLOWED,
                "errors.forbidden.detail.schedule.migrate_to_sss");
        }

        // Double-brace initialization creates an anonymous ArrayList subclass that holds one
        // action value, EXTRACT. This is the only action type passed to the migration.
        final List<Integer> scheduleActionTypes = new ArrayList<Integer>() {{
            add(ISchedule.ScheduledAction.EXTRACT.getValue());
        }};

        try {
            List<SiteType> sites = siteList.getSite();
            // The capacity matches the site count. A null site list gives an empty id list, which
            // is still passed to the migration service.
            List<Integer> siteIds = new ArrayList<Integer>(((sites == null) ? 0 : sites.size()));
            if (sites != null) {
                // Each id is parsed as a decimal integer, and the order is kept. For example, ids
                // "12" and "34" give [12, 34], while "abc" or a null id throws
                // NumberFormatException, which is answered below as an invalid site id.
                sites.forEach(s -> siteIds.add(Integer.parseInt(s.getId())));
            }

            // The boolean result only chooses the message text. The response is built from the
            // request's site list either way, so it echoes the requested sites.
            boolean result = m_selfServiceSchedulesSiteMigrationService.migrateToSelfServiceSchedules(authUser, siteIds, scheduleActionTypes);

            String res;
            if (result) {
                res = "All sites successful";
            } else {
                res = "There were problems with some sites. Please check the log for more details.";
            }

            TsResponse response = ViewModelObjectFactory.createSitesMigratedResponse(siteList, res);
            return response;
        } catch (NumberFormatException ex) {
            // This catch must come before the catch-all so that a bad id gets its own message key
            // instead of the generic migration error.
            throw new BadRequestRestException(
                "Invalid site Id",
                RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.site.invalid_site_id",
                ex);
        } catch (PermissionDeniedException ex) {
            // A PermissionDeniedException from the migration service maps to forbidden with the
            // same message key as the role check above.
            throw new ForbiddenRestException(
                RestApiErrorResponseCode.METHOD_NOT_ALLOWED,
                "errors.forbidden.detail.schedule.migrate_to_sss",
                ex);
        } catch (Exception ex) {
            // Any other failure becomes a generic migration error, including a null siteList,
            // which fails on its first use inside the try.
            throw new BadRequestRestException(
                RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.generic_migration_error",
                ex);
        }
    }
}
