package com.elverel.api.webclient.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.shared.Throttled;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.SelfServiceSchedulesHelper;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceExtractRefreshSchedulingViewModel;
import com.elverel.api.webclient.viewmodels.ExtractActionStatusViewModel;
import com.elverel.api.webclient.viewmodels.ExtractEncryptionStatsViewModel;
import com.elverel.api.webclient.viewmodels.ExtractServiceTaskViewModel;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.IsWorkbookRefreshableViewModel;
import com.elverel.api.webclient.viewmodels.RefreshOptionViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.api.webclient.viewmodels.TaskListViewModel;
import com.elverel.api.webclient.viewmodels.TaskViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionTableLuidAndNameViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionTaskInfoViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertType;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.ExtractRefreshType;
import com.elverel.domain.content.RefreshOptions;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.DatasourceRefreshMode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.ExtractStatus;
import com.elverel.domain.content.extracts.IExtractActionServiceDispatcher;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.DatasourceException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IVizportalExtractCreationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.online.remoteagents.IDatasourceRemoteRefreshProperties;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * The app service responsible for extracts
 */
@ApiRegistry(teamAlias = "extractmanagement")
@SuppressWarnings("PMD.TooManyMethods")
@WebClientApiMethodCollection
public class WebClientExtractAppService {

    private final Logger m_logger = LoggerFactory.getLogger(WebClientExtractAppService.class);

    private final CommonAppService m_commonAppService;
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private final IDatasourceService m_datasourceService;
    private final IExtractActionServiceDispatcher m_extractActionServiceDispatcher;
    private final IExtractEncryptionApiService m_extractEncryptionApiService;
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    private final IFlowService m_flowService;
    private final IRemoteAgentService m_remoteAgentService;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final ITimeZoneService m_timeZoneService;
    private final IDataConnectionService m_dataConnectionService;
    private final IWorkbookService m_workbookService;
    private final IAdminService m_adminService;
    private final IFeatureActivationService m_featureActivationService;
    private final SelfServiceSchedulesHelper m_selfServiceSchedulesHelper;
    private final IContentUsageService m_contentUsageService;
    private final IFlowDraftService m_flowDraftService;
    private final IVizportalExtractCreationService m_extractCreationService;
    private final ILocationService m_locationService;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    private final boolean m_adminSelfServiceSchedulesEnabled;

    @Autowired
    public WebClientExtractAppService(IAuthorizationService authorizationService,
            IDataConnectionService dataConnectionService,
            IDatasourceService datasourceService,
            IWorkbookService workbookService,
            IAppConfig app,
            ISiteService siteService,
            ISiteSettingsService siteSettingsService,
            ISchedulingService schedulingService,
            IExtractRefreshAlertService alertService,
            ITimeZoneService timeZoneService,
            IRemoteAgentService remoteAgentService,
            IFlowService flowService,
            IExtractEncryptionApiService extractEncryptionApiService,
            CommonAppService commonAppService,
            IExtractActionServiceDispatcher extractActionServiceDispatcher,
            IBridgeFeatureConfigService bridgeFeatureConfigService,
            IAdminService adminService,
            SelfServiceSchedulesHelper selfServiceSchedulesHelper,
            IFeatureActivationService featureActivationService,
            IContentUsageService contentUsageService,
            IFlowDraftService flowDraftService,
            IVizportalExtractCreationService extractCreationService,
            ILocationService locatonService,
            IPublishedConnectionService publishedConnectionService,
            ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_authorizationService = authorizationService;
        m_dataConnectionService = dataConnectionService;
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
        m_app = app;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_schedulingService = schedulingService;
        m_extractRefreshAlertService = alertService;
        m_timeZoneService = timeZoneService;
        m_remoteAgentService = remoteAgentService;
        m_flowService = flowService;
        m_extractEncryptionApiService = extractEncryptionApiService;
        m_commonAppService = commonAppService;
        m_extractActionServiceDispatcher = extractActionServiceDispatcher;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_adminService = adminService;
        // The flag is read once at construction. A later change to it is not seen by this
        // instance.
        m_adminSelfServiceSchedulesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "AdminSelfServiceSchedules");
        m_selfServiceSchedulesHelper = selfServiceSchedulesHelper;
        m_featureActivationService = featureActivationService;
        m_contentUsageService = contentUsageService;
        m_flowDraftService = flowDraftService;
        m_extractCreationService = extractCreationService;
        m_locationService = locatonService;
        m_publishedConnectionService = publishedConnectionService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Create new extract tasks from a list of extract job steps/full extracts/incremental extracts
     * @param user The user object
     * @param scheduleIdIn The id of the schedule from which the task is created
     * @param typeIn The type of extract tasks
     * @param targetTypeIn The type of the items targeted for the extract tasks
     *                     (workbook or datasource)
     * @param targetIds The ids of the workbooks or datasources for the extract tasks
     * @return A BatchedVoidActionResultViewModel containing the list of failures (if any)
     * @throws FeatureNotEnabledException If self service schedules are enabled on the site
     */
    @RemotedMethod
    @Instrumented("api.webClient.createExtractTasksWithExtraArgs")
    public BatchedVoidActionResultViewModel createExtractTasksWithExtraArgs(
            IAuthenticatedUser user,
            @PayloadParameter(value = "scheduleId", required = true) String scheduleIdIn,
            @PayloadParameter(value = "type", required = true) String typeIn,
            @PayloadParameter(value = "targetType", required = true) String targetTypeIn,
            @PayloadParameter(value = "targetIds", required = true) List<String> targetIds,
            @PayloadParameter(value = "startingItems", required = false) List<String> startingItems,
            @PayloadParameter(value = "level", required = false) String level) {
        // The schedule id is parsed before the site check, so a malformed id fails first.
        int scheduleId = UtilMethods.fromString(scheduleIdIn);
        ISite site = m_siteService.getSite(user.getSiteId());
        // This admin-schedule path is refused exactly when self-service schedules are on for the
        // user's site. The custom-schedule path below requires the opposite.
        if (isSelfServiceSchedulesEnabled(site)) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
                    String.format("Admin schedules for refresh are not enabled for site %d",
                            site.getId()));
        }
        return createExtractTasksHelper(scheduleId, typeIn, targetTypeIn, targetIds, user, startingItems, level, null);
    }

    // Same as createExtractTasksWithExtraArgs without starting items and level
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.createExtractTasks")
    public BatchedVoidActionResultViewModel createExtractTasks(
            IAuthenticatedUser user,
            @PayloadParameter(value = "scheduleId", required = true) String scheduleIdIn,
            @PayloadParameter(value = "type", required = true) String typeIn,
            @PayloadParameter(value = "targetType", required = true) String targetTypeIn,
            @PayloadParameter(value = "targetIds", required = true) List<String> targetIds) {
        return createExtractTasksWithExtraArgs(user, scheduleIdIn, typeIn, targetTypeIn, targetIds, null, null);
    }

    /**
     * Create new extract tasks from a list of extract job steps/full extracts/incremental extracts
     * from a custom schedule (as opposed to an admin schedule)
     * @param user The user object
     * @param scheduleIn The basic details of the custom schedule that will be created
     * @param scheduleName The name of this custom schedule
     * @param typeIn The type of extract tasks
     * @param targetTypeIn The type of the items targeted for the extract tasks
     *                     (workbook or datasource)
     * @param targetIds The ids of the workbooks or datasources for the extract tasks
     * @return A BatchedVoidActionResultViewModel containing the list of failures (if any)
     * @throws FeatureNotEnabledException If self service schedules are not enabled on the site
     * @throws InvalidParameterException If parameters to the schedule are not valid
     */
    @ApiRegistry(
        teamAlias = "schedules")
    @RemotedMethod
    @Instrumented("api.webClient.createExtractTasksSelfServiceSchedulesWithExtraArgs")
    public BatchedVoidActionResultViewModel createExtractTasksSelfServiceSchedulesWithExtraArgs(
            IAuthenticatedUser user,
            @PayloadParameter(value = "schedule", required = true) SelfServiceScheduleViewModel scheduleIn,
            @PayloadParameter(value = "scheduleName", required = true) String scheduleName,
            @PayloadParameter(value = "type", required = true) String typeIn,
            @PayloadParameter(value = "targetType", required = true) String targetTypeIn,
            @PayloadParameter(value = "targetIds", required = true) List<String> targetIds,
            @PayloadParameter(value = "startingItems", required = false) List<String> startingItems,
            @PayloadParameter(value = "level", required = false) String level) {
        ISite site = m_siteService.getSite(user, user.getSiteId());
        // Rejected unless self-service schedules are active for the site both by feature flag and
        // by site setting.
        if (!isSelfServiceSchedulesEnabled(site)) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
                    String.format("SelfServiceSchedules for refresh is not enabled for site %d",
                            site.getId()));
        }
        ScheduleAttributes scheduleAttributes =
                m_selfServiceSchedulesHelper.buildAttributesForSelfServiceSchedule(scheduleIn, user, ISchedule.ScheduledAction.EXTRACT);
        // The schedule is created once, before any task, and is shared by every target in the
        // batch.
        ISchedule createdSchedule = m_schedulingService.createSchedule(user, scheduleAttributes);
        return createExtractTasksHelper(createdSchedule.getId(), typeIn, targetTypeIn, targetIds, user, startingItems, level, null);
    }

    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "CustomSchedules")
    @RemotedMethod
    @Instrumented("api.webClient.createExtractTasksSelfServiceSchedules")
    public BatchedVoidActionResultViewModel createExtractTasksSelfServiceSchedules(
            IAuthenticatedUser user,
            @PayloadParameter(value = "schedule", required = true) SelfServiceScheduleViewModel scheduleIn,
            @PayloadParameter(value = "scheduleName", required = true) String scheduleName,
            @PayloadParameter(value = "type", required = true) String typeIn,
            @PayloadParameter(value = "targetType", required = true) String targetTypeIn,
            @PayloadParameter(value = "targetIds", required = true) List<String> targetIds) {
        return createExtractTasksSelfServiceSchedulesWithExtraArgs(user, scheduleIn, scheduleName, typeIn, targetTypeIn, targetIds, null, null);
    }

    private BatchedVoidActionResultViewModel createExtractTasksHelper(
            int scheduleId,
            String typeIn,
            String targetTypeIn,
            List<String> targetIds,
            IAuthenticatedUser user,
            List<String> startingItems,
            String level,
            String commandId) {
        final ITask.TargetType targetType = WebClientAppUtils.fromTargetTypeName(targetTypeIn);
        // A published-connection request must name exactly one target. An empty list or a list of
        // two or more ids throws IllegalArgumentException before any task is created or any id is
        // converted.
        if (targetType == ITask.TargetType.PublishedConnection && targetIds.size() != 1) {
            throw new IllegalArgumentException("Violate one target at a time for PConn case");
        }

        return ForEachTargetById.execute(targetId -> {
            if (targetType == ITask.TargetType.Datasource) {
                // For datasources the client sends unified data connection ids. The id is swapped
                // for the published datasource id here, before getTaskType and createExtractTask
                // run, because both of them, and the stored task, work with the published
                // datasource id.
                targetId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(targetId);
            }
            ITask.TaskType taskType = getTaskType(typeIn, targetType, targetId, user);
            m_schedulingService.createExtractTask(user, scheduleId, taskType, targetType,
                    targetId.intValue(), user.getSiteId(), targetType == ITask.TargetType.PublishedConnection ?
                        getPConnArgs(user, targetId, typeIn, startingItems, level, commandId) : null);
        }, targetIds);
    }

    /**
     * Builds the positional argument list stored with a published-connection extract task. Slots
     * are, in order: 0 null, 1 connection name, 2 extractable object id, 3 the literal extract
     * type, 4 operation, 5 delimited starting items, 6 upper-cased level, 7 command id. Inserting,
     * removing or reordering an entry shifts every later slot, so any change must keep this order.
     */
    private List<Object> getPConnArgs(IAuthenticatedUser user, Integer targetId, String typeIn,
            List<String> startingItems, String level, String commandId) {
        List<Object> pConnArgs = new ArrayList<>();
        // Slot 0 is always null in lists built here; it is kept only so the later slots stay at
        // their positions.
        pConnArgs.add(null);
        IPublishedConnection publishedConnection = m_publishedConnectionService.getPublishedConnectionById(user, targetId);
        pConnArgs.add(publishedConnection.getName()); // name
        pConnArgs.add(publishedConnection.getExtractableObjectId());
        pConnArgs.add("PUBLISHED_CONNECTION"); // Extract Type
        pConnArgs.add(STRING_TO_EXTRACTOPERATION.get(typeIn)); // Operation
        pConnArgs.add(m_schedulingService.delimitFields(startingItems));
        // Precondition: level must be non-null, since toUpperCase on a null reference throws
        // NullPointerException. The result is locale-sensitive upper-casing of whatever the client
        // sent, for example "rows" becomes "ROWS".
        pConnArgs.add(level.toUpperCase());
        pConnArgs.add(commandId);

        return pConnArgs;
    }

    /**
     * Cancel and clean up resources for extract creation tasks in progress
     * @param user The user object
     * @param contentIds The content id that the users intends to cancel
     * @param contentType The content type (workbook | datasource)
     * @return A BatchedVoidActionResultViewModel containing the list of failures (if any)
     */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod(featureFlag = "ExtractMoveToTheWeb")
    @Instrumented("api.webClient.cancelExtractCreation")
    @Throttled("api.web.cancel_extract_creation")
    public BatchedVoidActionResultViewModel cancelExtractCreation(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> contentIds,
            @PayloadParameter("contentType") String contentType) {
        // The content type string is parsed for each id, so an unknown type produces a failure per
        // item rather than one error for the call.
        return ForEachTargetById.execute(id -> m_extractActionServiceDispatcher.cancelExtractCreation(user, id, UtilMethods.getContentType(contentType)), contentIds);
    }

    /**
    * Get a page of extract tasks
    * @param user The user object
    * @param pagingParams Describes the number of items to return in the page and the page index
    * @param filterParams Describes the how to filter the results before returning the page
    * @param sortOrderClauses Describes how to order the result values before returning the page
    * @return A TaskListViewModel containing list of extract tasks
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.getExtractTasks")
    public TaskListViewModel getExtractTasks(
            IAuthenticatedUser user,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        // The three target filters are checked in this order: datasource, then workbook, then
        // published connection. Only the first non-null one selects the narrowed query; the others
        // still travel inside the mapped filter parameters.
        Integer unifiedDataConnectionId = ObjectMapper.getFilterDatasourceId(filterParams);
        Integer workbookId = ObjectMapper.getFilterWorkbookId(filterParams);
        Integer publishedConnectionId = ObjectMapper.getFilterPublishedConnectionId(filterParams);

        PageOfItems<ITask> pageOfItems;
        if (unifiedDataConnectionId != null) {
            // The datasource filter carries a unified data connection id. It is converted to the
            // published datasource id the datasource service expects.
            final Integer publishedDatasourceId =
                    m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(unifiedDataConnectionId);
            pageOfItems = m_datasourceService.getExtractTasksForDatasource(user, publishedDatasourceId,
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams));
        } else if (workbookId != null) {
            pageOfItems = m_workbookService.getExtractTasksForWorkbook(user, workbookId,
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams));
        } else if (publishedConnectionId != null) {
            pageOfItems = m_publishedConnectionService.getExtractTasksForPublishedConnection(user, publishedConnectionId,
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams));
        } else {
            pageOfItems = m_schedulingService.getExtractTasks(user, null, null,
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams));
        }

        Set<Integer> datasourceIds = Sets.newHashSet();
        Set<Integer> workbookIds = Sets.newHashSet();
        Set<Integer> publishedConnectionIds = Sets.newHashSet();
        Set<Integer> scheduleIds = Sets.newHashSet();
        Set<Integer> siteIds = Sets.newHashSet();
        // The sets collect related ids in one pass over the page, and duplicates shared by several
        // tasks are dropped. Each workbook, schedule, site or connection is therefore fetched once
        // per page, however many tasks point at it.
        getIdsOfItemsRelatedToTasks(pageOfItems.itemsInPage, datasourceIds, workbookIds, publishedConnectionIds, scheduleIds, siteIds);

        Collection<IUnifiedDataConnection> unifiedDataConnectionList =
                m_dataConnectionService.createUnifiedDataConnectionListByPublishedDatasourceId(datasourceIds);

        // Keyed by published datasource id, which is the unified connection's parent id. A
        // datasource task's stored target id can then be turned back into the unified connection
        // id the client uses.
        Map<Integer, IUnifiedDataConnection> publishedDatasourceIdToUnifiedDatasourceMap = Maps.newHashMap();

        final Map<Integer, IWorkbook> idToWorkbookMap = m_commonAppService.createIdToWorkbookMap(workbookIds);

        final Map<Integer, IScheduleWithTaskCount> idToScheduleMap =
                m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);

        // Sites are read as the service process user rather than the caller, so a page that spans
        // several sites can be resolved in one call.
        final Collection<ISite> sites = m_siteService.getSitesByIds(m_authorizationService.getAuthenticatedServiceProcessUser(), siteIds);

        List<IdNameViewModel> datasourceViewModels = new ArrayList<>();
        for (IUnifiedDataConnection dataConnection : unifiedDataConnectionList) {
            datasourceViewModels.add(new IdNameViewModel(dataConnection.getId(), dataConnection.getName()));
            // Only published-datasource connections go into the map. Other connections returned
            // for these ids still get a name entry in datasourceViewModels, but no task can be
            // matched to them.
            if (dataConnection.isPublishedDatasource()) {
                publishedDatasourceIdToUnifiedDatasourceMap.put(dataConnection.getParentId(), dataConnection);
            }
        }

        List<IdNameViewModel> publishedConnectionViewModels = new ArrayList<>();
        List<IPublishedConnectionAndTables> publishedConnectionList = m_publishedConnectionService.
                getPublishedConnectionWithTablesByIds(user, publishedConnectionIds);
        for (IPublishedConnectionAndTables pConn : publishedConnectionList) {
            List<PublishedConnectionTableLuidAndNameViewModel> tables =
                pConn.getTables().stream()
                        .map(table -> new PublishedConnectionTableLuidAndNameViewModel(table.getLuid(), table.getName()))
                        .collect(Collectors.toList());
            publishedConnectionViewModels.add(
                new PublishedConnectionTaskInfoViewModel(pConn.getPublishedConnection().getId(), pConn.getPublishedConnection().getName(), tables));
        }
        // Collectors.toMap throws IllegalStateException if two returned entries share a published
        // connection id. This lookup relies on the service returning each connection once.
        Map<Integer, IPublishedConnection> idToPconnMap =
            publishedConnectionList.stream().collect(Collectors.toMap(p -> p.getPublishedConnection().getId(), p -> p.getPublishedConnection()));

        List<TaskViewModel> taskViewModels = new ArrayList<>();
        List<ExtractServiceTaskViewModel> extractServiceTaskViewModels = new ArrayList<>();
        for (ITask task : pageOfItems.itemsInPage) {
            final Integer targetId = getTargetIdForTask(task, publishedDatasourceIdToUnifiedDatasourceMap);
            // Datasource tasks whose published datasource has no unified data connection in the
            // lookup map get a null target id. Those tasks are logged and left out of
            // taskViewModels, but they still count in pageOfItems.totalCount. For example, a page
            // of 10 tasks with 2 unmapped datasources returns 8 task rows while the totals still
            // report 10 for that page.
            if (targetId != null) {
                final Date lastRunAt = getLastRunAt(task, publishedDatasourceIdToUnifiedDatasourceMap, idToWorkbookMap,
                                                    idToPconnMap);
                // PConn tasks are additionally returned as extract service task view models
                if (task.getTargetType() == ITask.TargetType.PublishedConnection) {
                    extractServiceTaskViewModels.add(new ExtractServiceTaskViewModel(task));
                }
                taskViewModels.add(new TaskViewModel(task, lastRunAt, targetId));
            } else {
                m_logger.warn("No target id for task [" + task.getId() + "], not returning it.");
            }
        }

        List<IdNameViewModel> workbookViewModels = idToWorkbookMap.values().stream()
                .map(workbook -> new IdNameViewModel(workbook.getId(), workbook.getName()))
                .collect(Collectors.toList());

        final TimeZone tz = m_timeZoneService.getGUITimeZone();
        List<ScheduleViewModel> scheduleViewModels = new ArrayList<>();
        for (IScheduleWithTaskCount schedule : idToScheduleMap.values()) {
            // The flag passed here was read once in the constructor, so every schedule in every
            // response uses the same value for the life of this instance.
            ScheduleViewModel scheduleViewModel = new ScheduleViewModel(schedule, tz, m_adminSelfServiceSchedulesEnabled);
            scheduleViewModels.add(scheduleViewModel);
        }

        List<SiteViewModel> siteViewModels = sites.stream().map(SiteViewModel::new).collect(Collectors.toList());

        return new TaskListViewModel(pageOfItems.totalCount,
                                     pageOfItems.moreItems,
                                     taskViewModels,
                                     extractServiceTaskViewModels,
                                     datasourceViewModels,
                                     workbookViewModels,
                                     publishedConnectionViewModels,
                                     scheduleViewModels,
                                     siteViewModels);
    }

    /**
    * Delete extract tasks
    * @param user The user object
    * @param ids The id list of the tasks
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.deleteExtractTasks")
    public BatchedVoidActionResultViewModel deleteExtractTasks(IAuthenticatedUser user, @PayloadParameter("ids") List<String> ids) {
        ArrayList<ContentAction> actions = Lists.newArrayList(ContentAction.MANAGE_EXTRACT);
        return ForEachTargetById.execute(id -> deleteExtractTaskInTransaction(user, actions, id), ids);
    }

    /**
     * rollbackFor = Exception.class extends rollback to checked exceptions as well as unchecked
     * ones.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @VisibleForTesting
    void deleteExtractTaskInTransaction(IAuthenticatedUser user, ArrayList<ContentAction> actions, Integer id) {
        ITask task = m_schedulingService.findTaskById(id);
        // A missing task is a no-op, not a failure.
        if(task != null) {
            verifyUserCanPerformExtractOperations(user, task, actions);

            m_schedulingService.deleteExtractTask(user, id);
            // The failed-refresh alert is cleared by target after the task is deleted, using the
            // target read before the delete.
            m_extractRefreshAlertService.deleteFailedEvent(task.getTargetId(), task.getTargetType());
        }
    }

    /**
    * Set a remotely refreshed datasource to use the remote query agent
    * @param user The user object
    * @param datasourceId an id of a unified datasource whose underlying datasource will be updated
    */
    @ApiRegistry(
        teamAlias = "tableaubridge",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Bridge")
    @RemotedMethod
    @Instrumented("api.webClient.setDatasourceUsingRemoteQueryAgent")
    public void setDatasourceUsingRemoteQueryAgent(IAuthenticatedUser user, @PayloadParameter("id") String datasourceId) {
        m_siteService.getSite(user.getSiteId());
        int unifiedDataConnectionId = UtilMethods.fromString(datasourceId);
        Integer publishedDatasourceId =
                m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(unifiedDataConnectionId);
        IDatasource datasource = m_datasourceService.getDatasource(user, publishedDatasourceId);

        // nothing to do if the datasource already uses the remote query agent
        if (datasource.isUsingRemoteQueryAgent()) {
            return;
        }

        if (!isRemotelyRefreshed(user, datasource)) {
            return;
        }

        // enable the remote query agent when the refresh options suggest online sync
        RefreshOptions refreshOptions = m_datasourceService.getRefreshOptions(user, datasource.getRepositoryUrl());
        // Only an ONLINE_SYNC suggestion turns the agent on. Any other suggestion leaves the
        // datasource unchanged.
        if (refreshOptions.getSuggestion() == RefreshOptions.SuggestedOption.ONLINE_SYNC) {
            m_datasourceService.setDatasourceUsingRemoteQueryAgent(user, datasource.getId(), true);
        }
    }

    /**
    * Update existing extract tasks to use a new schedule
    * @param user The user object
    * @param ids The id list of the tasks
    * @param scheduleIdIn The id of the new schedule
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    * @throws FeatureNotEnabledException If self service schedules are enabled on any site of the
    *                                    selected tasks
    * @throws PermissionDeniedException When user from a site try to update tasks of other sites.
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.setExtractTasksSchedule")
    public BatchedVoidActionResultViewModel setExtractTasksSchedule(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids,
            @PayloadParameter("scheduleId") String scheduleIdIn) {
        HashSet<Integer> siteIds = getSiteIdsForTasks(ids);
        // A batch whose tasks span more than one site is allowed only for system admins. Ids whose
        // tasks are missing do not add a site.
        if (siteIds.size() > 1 && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to change task state from multiple sites.");
        }

        // Admin schedules need every targeted site to have self-service schedules off. One
        // mismatching site throws before any task is changed.
        verifySelfServiceScheduleFlagForSites(false, siteIds);
        int scheduleId = UtilMethods.fromString(scheduleIdIn);
        ArrayList<ContentAction> actions = Lists.newArrayList(ContentAction.MANAGE_EXTRACT);
        return ForEachTargetById.execute(id -> {
            // A missing task is skipped and is not reported as a failure.
            ITask task = m_schedulingService.findTaskById(id);
            if (task != null) {
                verifyUserCanPerformExtractOperations(user, task, actions);
                // Moving to an admin schedule keeps the task's current type.
                m_schedulingService.setScheduleForExtractTask(user, id, scheduleId, task.getType());
            }
        }, ids);
    }

    /**
    * Update existing extract tasks with new custom schedule
    * @param user The user object
    * @param ids The id list of the tasks
    * @param scheduleIn The attributes of the new custom schedule
    * @param typeIn The type of extract tasks
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    * @throws FeatureNotEnabledException If self service schedules are not enabled on any site of
    *                                    the selected tasks
    * @throws PermissionDeniedException When user from a site try to update tasks of other sites.
    * @throws InvalidParameterException If parameters to the schedule are not valid
    */
    @ApiRegistry(
        teamAlias = "schedules-team",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "CustomSchedules")
    @RemotedMethod
    @Instrumented("api.webClient.setExtractTasksSelfServiceSchedule")
    public BatchedVoidActionResultViewModel setExtractTasksSelfServiceSchedule(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids,
            @PayloadParameter("schedule") SelfServiceScheduleViewModel scheduleIn,
            @PayloadParameter("type") String typeIn) {
        HashSet<Integer> siteIds = getSiteIdsForTasks(ids);
        if (siteIds.size() > 1 && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to change task state from multiple sites.");
        }

        // Custom schedules need every targeted site to have self-service schedules on.
        verifySelfServiceScheduleFlagForSites(true, siteIds);
        ScheduleAttributes scheduleAttributes =
                m_selfServiceSchedulesHelper.buildAttributesForSelfServiceSchedule(scheduleIn, user, ISchedule.ScheduledAction.EXTRACT);
        // One schedule is created for the whole batch, after the site checks but before the
        // per-task permission checks run.
        ISchedule createdSchedule = m_schedulingService.createSchedule(user, scheduleAttributes);
        ArrayList<ContentAction> actions = Lists.newArrayList(ContentAction.MANAGE_EXTRACT);
        return ForEachTargetById.execute(id -> {
            ITask task = m_schedulingService.findTaskById(id);
            if (task != null) {
                verifyUserCanPerformExtractOperations(user, task, actions);
                // The type is recomputed from typeIn for each task's target. The stored datasource
                // target id is already a published datasource id, so it is not converted here.
                ITask.TaskType taskType = getTaskType(typeIn, task.getTargetType(), task.getTargetId(), user);
                m_schedulingService.setScheduleForExtractTask(user, id, createdSchedule.getId(), taskType);
            }
        }, ids);
    }

    /**
    * Update priority on an existing extract task
    * @param user The user object
    * @param ids The id list of the tasks
    * @param priority The new task priority
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    * @throws ForbiddenOperationException If server is set to ignore task priority
    * @throws PermissionDeniedException If user is regular user
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.setExtractTasksPriority")
    public BatchedVoidActionResultViewModel setExtractTasksPriority(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids,
            @PayloadParameter("priority") int priority) {
        // The server-wide setting is checked before the caller's role, so even admins are refused
        // while priorities are ignored.
        if (m_app.getBool("schedules.ignore_extract_task_priority")) {
            // We should never get here unless the client code is incorrect.
            throw new ForbiddenOperationException(
                    CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    "Server is set to ignore extract task priority, this method should not be called");
        }

        // Only system admins and site admins pass. There is no per-task permission check after
        // this.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to change task priority.)");
        }
        return ForEachTargetById.execute(id -> m_schedulingService.setPriorityForExtractTask(user, id, priority), ids);
    }

    /**
    * Set arguments for PConn extract task for refresh engine
    * @param user The user object
    * @param id ID of the task
    * @throws PermissionDeniedException If user may not manage the extract of the task's target
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.setExtractTaskPconnAttributes")
    public void setExtractTaskPconnAttributes(
            IAuthenticatedUser user,
            @PayloadParameter("id") String id,
            @PayloadParameter("startingItems") List<String> startingItems,
            @PayloadParameter("level") String level,
            @PayloadParameter("type") String type) {
        getSiteIdsForTasks(Arrays.asList(id)); // result is not used
        ArrayList<ContentAction> actions = Lists.newArrayList(ContentAction.MANAGE_EXTRACT);
        ITask.TaskType taskType = WebClientAppUtils.fromTaskTypeName(type);
        // Integer.parseInt throws NumberFormatException on a non-numeric id before any task
        // lookup.
        ITask task = m_schedulingService.findTaskById(Integer.parseInt(id));
        if (task != null) {
            verifyUserCanPerformExtractOperations(user, task, actions);
            // Uses the task's stored target id and always passes a null command id.
            m_schedulingService.setPConnArgsForExtractTask(user, task.getId(),
                                                           getPConnArgs(user, task.getTargetId(), type, startingItems, level, null),
                                                           taskType);
        }
    }

    /**
    * Get the extract encryption stats per the site id passed in
    * @param user The user object, must be an admin for the given siteId
    * @param siteIdAsStr The site for which you want the extract encryption stats
    *
    * @return An ExtractEncryptionStatsViewModel with the summed workbook, datasource, flow and flow draft
    * stats, plus the number of published connections with extract.
    * @throws PermissionDeniedException If the user passed in is not either the system admin
    * or the site admin for this site
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.getExtractEncryptionStats")
    public ExtractEncryptionStatsViewModel getExtractEncryptionStats(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String siteIdAsStr) {
        int siteId = UtilMethods.fromString(siteIdAsStr);
        // System admins may query any site. Site admins may query only the site they are signed in
        // to. Everyone else is refused.
        if (!user.isSystemAdmin() && !(user.isSiteAdmin() && user.getSiteId() == siteId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Only a system or site administrator can query for extract encryption information.");
        }
        Map<String, Integer> workbookExtractStats = m_workbookService.getExtractEncryptionStats(siteId);
        Map<String, Integer> datasourceExtractStats = m_datasourceService.getExtractEncryptionStats(siteId);
        Map<String, Integer> flowExtractStats = m_flowService.getExtractEncryptionStats(siteId);
        Map<String, Integer> flowDraftExtractStats = m_flowDraftService.getExtractEncryptionStats(siteId);
        int numberOfPconnWithExtract = m_publishedConnectionService.getCountOfPublishedConnectionsWithExtract(user, siteId);

        Map<String, Integer> extractStats = new HashMap<>();
        // Only keys present in the workbook stats are summed, so a key that exists only in another
        // map is dropped. Each of the other three maps must hold every workbook key: a missing key
        // gives null from get, and unboxing it throws NullPointerException. Example: workbook 2,
        // datasource 3, flow 1, flow draft 0 for one key gives 6.
        for (String key : workbookExtractStats.keySet()) {
            extractStats.put(key, workbookExtractStats.get(key) + datasourceExtractStats.get(key) + flowExtractStats.get(key) + flowDraftExtractStats.get(key));
        }
        // Added after the sums, so this entry replaces any summed key of the same name.
        extractStats.put("extracted_vconn", numberOfPconnWithExtract);

        return new ExtractEncryptionStatsViewModel(extractStats);
    }

    /**
    * Run extract tasks
    * @param user The user object
    * @param ids The id list of schedules to run
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    * @throws ForbiddenOperationException If run now feature is not enabled on the site
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.runExtractTasks")
    @Throttled("api.web.refresh_extracts")
    public BatchedVoidActionResultViewModel runExtractTasks(IAuthenticatedUser user, @PayloadParameter("ids") List<String> ids) {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }

        return ForEachTargetById.execute(id -> {
            try {
                // A NotFoundException thrown by the lookup or by the run is caught below. That id
                // then only has its task events deleted and completes normally, so it is not
                // reported as a failure.
                ITask task = m_schedulingService.findTaskById(id);
                if (task == null) {
                    // If the task couldn't be found, delete any extract events for this task
                    m_extractRefreshAlertService.deleteTaskEvents(id);
                    return;
                }
                ITask.TaskType taskType = task.getType();
                // Task types outside REFRESH_TASK_TYPES are skipped silently, with no error and no
                // entry for that id.
                if (ITask.REFRESH_TASK_TYPES.contains(taskType)) {
                    if (user.isSystemAdmin()) {
                        // System admins may run tasks that belong to other sites, so their runs go
                        // through the cross-site handler. Other users run within their own site
                        // only.
                        m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                                "Cross-site extract refresh for system admin", () -> runExtractTask(task, user));
                    } else {
                        runExtractTask(task, user);
                    }
                }
            } catch (NotFoundException e) {
                // If the task couldn't be found, delete any extract events for this task
                m_extractRefreshAlertService.deleteTaskEvents(id);
            }
        }, ids);
    }

    /**
     * Resume an extract task
     * @param user The user object
     * @param taskIds Ids for the task that will be set to active
     * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
     */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod(featureFlag = "ExtractRefreshPause")
    @Instrumented("api.webClient.resumeTask")
    public BatchedVoidActionResultViewModel resumeTask(IAuthenticatedUser user, @PayloadParameter("ids") List<String> taskIds) {
        // Only a Site Admin or System Admin can resume a task.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to change task state.");
        }

        return ForEachTargetById.execute(id -> resumeTask(user, id.intValue()), taskIds);
    }

    private void resumeTask(IAuthenticatedUser user, int taskId) {
        ITask task = m_schedulingService.findTaskById(taskId);
        // Activity is recorded only when both site and target type are present. A target type with
        // no content mapping throws here, before the task's state is changed.
        if (task.getSiteId() != null && task.getTargetType() != null) {
            ContentType contentType = getContentTypeFromTargetType(task.getTargetType());
            m_contentUsageService.recordActivity(task.getTargetId(), contentType, task.getSiteId(), ContentUsageEventType.INACTIVITY_FLAG);
        }

        // Setting the task active happens only after the activity record succeeds.
        m_schedulingService.setStateForTask(user, taskId, ITask.TaskState.ACTIVE);
    }

    /**
     * Published-connection targets and any other unlisted types have no content type and throw
     * IllegalArgumentException.
     */
    private ContentType getContentTypeFromTargetType(final ITask.TargetType targetType) {
        switch (targetType) {
            case Workbook:
                return ContentType.WORKBOOK;
            case Datasource:
                return ContentType.DATASOURCE;
            case FlowRunSpec:
                return ContentType.FLOW;
            case LinkedTask:
                return ContentType.LINKEDTASK;
            // Other target types are not tracked
            default:
                throw new IllegalArgumentException("Target type not valid for content tracking");
        }
    }

    /**
     * Create extracts for Published Datasources, based on the corresponding Unified DataSources.
     *
     * @param user the user object
     * @param datasourceIds the list of unified data connection IDs whose published datasources get the extracts
     * @param encrypt indicates if extracts will be encrypted or not
     * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
     */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.runCreateExtractsOnDatasources")
    @Throttled("api.web.create_extracts")
    public BatchedVoidActionResultViewModel runCreateExtractsOnDatasources(IAuthenticatedUser user,
                                                                            @PayloadParameter("ids") List<String> datasourceIds,
                                                                            @PayloadParameter(value = "encrypt", required = false) Boolean encrypt) {
        return ForEachTargetById.execute(datasourceId -> {
            datasourceId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(datasourceId);
            m_extractCreationService.createExtractsForDatasource(user, datasourceId, encrypt);
        }, datasourceIds);
    }

    /**
     * Create extracts for workbooks, from the list of API-chosen corresponding Unified DataSources.
     *
     * @param user the user object
     * @param workbookIds the list of workbook IDs for which the extracts should be created
     * @param unifiedDataConnectionIds the list of datasource IDs that can be used in this workbook
     * @param encrypt indicates if extracts will be encrypted or not
     * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
     */
    @ApiRegistry(
            teamAlias = "extractmanagement",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "postgres",
            supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.runCreateExtractsOnOnWorkbooks")
    @Throttled("api.web.create_extracts")
    public BatchedVoidActionResultViewModel runCreateExtractsOnWorkbooks(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> workbookIds,
            @PayloadParameter(value = "dsIds", required = false) List<String> unifiedDataConnectionIds,
            @PayloadParameter(value = "encrypt", required = false) Boolean encrypt) {
        // With no datasource ids, each workbook is handled with a null list and the flag set to
        // true. Otherwise the converted list is passed with the flag set to false.
        if (unifiedDataConnectionIds == null || unifiedDataConnectionIds.isEmpty()) {
            return ForEachTargetById.execute(id -> m_extractCreationService.createExtractsForWorkbook(user, id, null, true, encrypt), workbookIds);
        } else {
            // Unified ids are converted once to datasource ids, as strings, and the same list is
            // used for every workbook.
            List<String> dsIds = m_dataConnectionService
                    .getDatasourceIdsFromUnifiedDataConnectionIds(
                            unifiedDataConnectionIds.stream().map(UtilMethods::fromString).collect(Collectors.toList()))
                    .stream()
                    .map(Object::toString)
                    .collect(Collectors.toList());
            return ForEachTargetById.execute(id -> m_extractCreationService.createExtractsForWorkbook(user, id, dsIds, false, encrypt), workbookIds);
        }
    }

    /**
    * Run extract job steps/full extracts/incremental extracts on datasources
    * @param user The user object
    * @param ids The id list of datasources to run
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    * @throws ForbiddenOperationException If run now feature is not enabled on the site
    * @throws InvalidParameterException If invalid type is passed in, or the operation on the
    *                                   type is not allowed
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.runExtractRefreshesOnDatasources")
    @Throttled("api.web.refresh_extracts")
    public BatchedVoidActionResultViewModel runExtractRefreshesOnDatasources(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids,
            @PayloadParameter(value = "type", required = true) String typeIn) {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }
        // The site is read once for the whole batch, and its luid and id are used for every item.
        final ISite site = m_siteService.getSite(user.getSiteId());

        return ForEachTargetById.execute(id -> {
            id = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(id);
            IDatasource datasource = m_datasourceService.getDatasource(user, id.intValue());
            List dataConnections = m_datasourceService.getDataConnectionsForDatasource(user, id);

            ITask.TaskType taskType;
            // With bridge enabled, the requested type may be converted for bridge refreshes. The
            // permission check below then sees the converted type.
            if (m_bridgeFeatureConfigService.isBridgeEnabled()) {
                // With bridge enabled, the task type may be converted for datasources refreshed via bridge
                taskType = WebClientAppUtils.getTaskTypeWithConversionIfRefreshViaBridge(datasource, dataConnections, typeIn);
            } else {
                taskType = WebClientAppUtils.fromTaskTypeName(typeIn);
            }

            ITask.TargetType targetType = ITask.TargetType.Datasource;
            if (!m_datasourceService.isExtractOperationAllowed(user, id, taskType)) {
                throwExceptionForDisallowedExtractOperation(taskType);
            }

            // Remotely refreshed datasources are never run on the server. They go to the remote
            // agent, and only when refresh-now is on for the site; otherwise the item fails.
            if (isRemotelyRefreshed(user, datasource)) {
                if (!m_bridgeFeatureConfigService.isRefreshNowEnabled(site.getLuid())) {
                    throw new InvalidParameterException(VizportalErrorCode.NOT_SUPPORTED_FOR_REMOTELY_REFRESHED_CONTENT,
                            "Data source refresh cannot be initiated from the server since it is refreshed remotely.");
                }
                m_remoteAgentService.refreshDatasourceExtract(user, ExtractRefreshType.convertFrom(taskType), datasource.getRepositoryUrl());
            } else {
                m_schedulingService.runExtractTask(user, taskType, targetType, id.intValue(), datasource.getName(), site.getId());
            }
        }, ids);
    }

    /**
    * Run extract job steps/full extracts/incremental extracts on published connections
    * @param user The user object
    * @param targetId the id of the PConn to run
    * @param typeIn the type of refresh
    * @param startingItems the list of starting items to consider for refreshes
    * @param level the sampling level for refreshes
    * @throws ForbiddenOperationException If run now feature is not enabled on the site
    * @throws InvalidParameterException If invalid type is passed in, or the operation on the
    *                                   type is not allowed
    */
    @RemotedMethod
    @Instrumented("api.webClient.runExtractRefreshesOnPublishedConnection")
    @Throttled("api.web.refresh_extracts")
    public void runExtractRefreshesOnPublishedConnection(
            IAuthenticatedUser user,
            @PayloadParameter(value = "targetId", required = true) String targetId,
            @PayloadParameter(value = "type", required = true) String typeIn,
            @PayloadParameter(value = "startingItems", required = true) List<String> startingItems,
            @PayloadParameter(value = "level", required = true) String level) {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }
        ITask.TaskType type = WebClientAppUtils.fromTaskTypeName(typeIn);
        Integer id = Integer.parseInt(targetId);
        IPublishedConnection publishedConnection = m_publishedConnectionService.getPublishedConnectionById(user, id);

        ITask.TargetType targetType = ITask.TargetType.PublishedConnection;
        if (!m_publishedConnectionService.isExtractOperationAllowed(user, id, type)) {
            throwExceptionForDisallowedExtractOperation(type);
        }
        // Runs under the caller's site id, with the argument list built from this request.
        m_schedulingService.runExtractTask(user, type, targetType, id.intValue(), publishedConnection.getName(), user.getSiteId(), getPConnArgs(user, id, typeIn, startingItems, level, null));
    }

    /**
    * Run extract job steps/full extracts/incremental extracts on workbooks
    * @param user The user object
    * @param ids The id list of workbooks to run
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    * @throws ForbiddenOperationException If run now feature is not enabled on the site
    * @throws InvalidParameterException If invalid type is passed in, or the operation on the
    *                                   type is not allowed
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.runExtractRefreshesOnWorkbooks")
    @Throttled("api.web.refresh_extracts")
    public BatchedVoidActionResultViewModel runExtractRefreshesOnWorkbooks(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids,
            @PayloadParameter(value = "type", required = true) String typeIn) {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }
        // The type is parsed once, so an unknown name fails the whole call rather than each id.
        ITask.TaskType type = WebClientAppUtils.fromTaskTypeName(typeIn);
        return ForEachTargetById.execute(id -> {
            IWorkbook workbook = m_workbookService.getWorkbook(user, id.intValue());
            ITask.TargetType targetType = ITask.TargetType.Workbook;
            if (!m_workbookService.isExtractOperationAllowed(user, id, type)) {
                throwExceptionForDisallowedExtractOperation(type);
            }
            m_schedulingService.runExtractTask(user, type, targetType, id.intValue(), workbook.getName(), user.getSiteId());
        }, ids);
    }

    /**
    * Perform an extract encryption action on the published datasources.
    * @param user The user object
    * @param ids The id list of unified data connections whose datasources are targeted
    * @param type The extract encryption action
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    * @throws ExtractEncryptionApiException If extract encryption is disabled on the server
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.performExtractEncryptionActionOnDatasources")
    public BatchedVoidActionResultViewModel performExtractEncryptionActionOnDatasources(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids,
            @PayloadParameter(value = "type", required = true) String type) {
        if (!m_adminService.isExtractEncryptionEnabled()) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }
        // The action is parsed once, before any id, so an unknown action fails the whole call.
        ContentAction action = WebClientAppUtils.extractEncryptionContentActionFromString(type);

        return ForEachTargetById.execute(id -> {
            // Datasource ids arrive as unified data connection ids and are converted. Workbook ids
            // below are used as given.
            id = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(id);
            m_extractEncryptionApiService.performExtractEncryptionActionOnDatasource(id, action, user);
        }, ids);
    }

    /**
    * Perform an extract encryption action on the workbooks.
    * @param user The user object
    * @param ids The id list of workbooks
    * @param type The extract encryption action
    * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
    * @throws ExtractEncryptionApiException If extract encryption is disabled on the server
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.performExtractEncryptionActionOnWorkbooks")
    public BatchedVoidActionResultViewModel performExtractEncryptionActionOnWorkbooks(
            IAuthenticatedUser user,
            @PayloadParameter("ids") List<String> ids,
            @PayloadParameter(value = "type", required = true) String type) {
        if (!m_adminService.isExtractEncryptionEnabled()) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }
        ContentAction action = WebClientAppUtils.extractEncryptionContentActionFromString(type);

        return ForEachTargetById.execute(
            id -> m_extractEncryptionApiService.performExtractEncryptionActionOnWorkbook(id, action, user), ids);
    }

    /**
     * Converts the datasource extract to live connection by removing the extract and its extract tasks
     * @param user The user object
     * @param unifiedDataConnectionIds The id list of datasource extracts to convert them to live
     * @param workbookId The optional id of the workbook whose datasources are converted
     * @return A BatchedVoidActionResultViewModel containing the list of failures (if any) returned
     *
     */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod(featureFlag = "ExtractMoveToTheWeb")
    @Instrumented("api.webClient.changeExtractToLiveActionOnDatasources")
    public BatchedVoidActionResultViewModel changeExtractToLiveActionOnDatasources(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true) List<String> unifiedDataConnectionIds,
            @PayloadParameter("workbookId") String workbookId) {
        IWorkbook workbook = null;
        List<IDatasource> datasources = null;
        // When a workbook id is given, it must exist and have datasources; otherwise the whole
        // call throws before any id is processed.
        if (!StringUtils.isEmpty(workbookId)) {
            int wbIntId = Integer.parseInt(workbookId);
            workbook = m_workbookService.getWorkbook(user, wbIntId);

            if (workbook == null) {
                throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                        "Workbook id '" + workbookId + "' can't be found");
            }

            datasources = m_datasourceService.getDatasourcesForWorkbook(user, wbIntId);
            if (CollectionUtils.isEmpty(datasources)) {
                throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                        "Datasource can't be found for Workbook Id  '" + workbookId + "'");
            }
        }

        final List<IDatasource> dsOfWorkbook = datasources;
        return ForEachTargetById.execute(id -> {
            final Collection<Integer> dsIds =
                    m_dataConnectionService.getDatasourceIdsFromUnifiedDataConnectionIds(Collections.singletonList(id));
            // Only the first datasource id returned for the unified id is used.
            final Integer dsId = CollectionUtils.isEmpty(dsIds) ? null : dsIds.iterator().next();
            if (dsId == null) {
                throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                        "Datasource can't be found for unifiedDataConnectionId  '" + id + "'");
            }

            IDatasource targetDs = null;
            // With a workbook, the datasource must be one of that workbook's datasources. Without
            // one, it is fetched directly.
            if (!CollectionUtils.isEmpty(dsOfWorkbook)) {
                targetDs = dsOfWorkbook.stream().filter(ds -> ds.getId() == dsId.intValue()).findFirst().orElse(null);
            } else {
                targetDs = m_datasourceService.getDatasource(user, dsId.intValue());
            }

            if (targetDs == null) {
                String error = "unifiedDataConnectionId (" + id + ") can't be found for any datasource";
                throw new IllegalArgumentException(error);
            }

            // Datasources whose only connection is an extract are refused and keep their extract.
            if (m_datasourceService.isExtractOnlyDatasource(user.getSiteId(), targetDs.getId())) {
                throw new DatasourceException(ExtractApiErrorCode.EXTRACT_ONLY_DATASOURCE,
                        "This datasource contains an extract only data connection thus cannot be changed to live");
            }

            // The workbook is looked up again for each id. It is null when no workbook id was
            // sent.
            IWorkbook targetWb = StringUtils.isEmpty(workbookId)
                    ? null
                    : m_workbookService.getWorkbook(user, Integer.parseInt(workbookId));

            // The extract is removed before its tasks are removed.
            m_extractActionServiceDispatcher.removeDatasourceExtract(user, targetWb, targetDs);
            m_extractActionServiceDispatcher.removeExtractTasks(targetWb, targetDs, user);
        }, unifiedDataConnectionIds);
    }

    /**
     * Poll for the pending status of an extract action.
     * @param user The user object
     * @param contentIdStr The id of the content (workbook or datasource) whose extract the caller is interested in.
     * @param contentTypeStr The type of the content.
     * @param actionTypeStr The extract action being performed.
     *
     * @return An ExtractActionStatusViewModel which will have `isPending` true if the action is in progress.
     *         If `isPending` is false, the `errors` should be inspected to determine if the operation was successful or not.
     */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod(featureFlag = "ExtractMoveToTheWeb")
    @Instrumented("api.webClient.pollExtractActionStatus")
    public ExtractActionStatusViewModel pollExtractActionStatus(IAuthenticatedUser user,
                                                                @PayloadParameter(value = "id", required = true) String contentIdStr,
                                                                @PayloadParameter(value = "contentType", required = true) String contentTypeStr,
                                                                @PayloadParameter(value = "actionType", required = true) String actionTypeStr) throws Exception {
        int contentId = UtilMethods.fromString(contentIdStr);
        ContentType contentType = UtilMethods.getContentType(contentTypeStr);

        ExtractStatus extractStatus =
            m_extractActionServiceDispatcher.fetchExtractPendingStatus(user, contentId, contentType, AlertType.valueOf(actionTypeStr));

        List<BatchedVoidActionResultViewModel.ErrorInfo> errors = null;
        // Only the first alert is reported. With no alert data, errors stays null rather than an
        // empty list.
        if (extractStatus.getAlertData() != null && extractStatus.getAlertData().alerts.size() > 0) {
            AlertData.Alert alert = extractStatus.getAlertData().alerts.iterator().next();
            BatchedVoidActionResultViewModel.ErrorInfo error =
                new BatchedVoidActionResultViewModel.ErrorInfo(contentIdStr, alert.statusCode, alert.details);

            errors = new ArrayList<>();
            errors.add(error);
        }

        return new ExtractActionStatusViewModel(extractStatus.isPending(), errors);
    }

    /**
    * Get the preferred refresh option for the given datasource id
    * @param user The user object
    * @param unifiedDsId The id of the datasource whose url name to query for, this could be a published datasource or embedded unified datasource
    * @return RefreshOptionViewModel representing the preferred refresh option for this datasource
    */
    @RemotedMethod
    @Instrumented("api.webClient.getPreferredRefreshOption")
    public RefreshOptionViewModel getPreferredRefreshOption(IAuthenticatedUser user, @PayloadParameter(value = "id", required = true) int unifiedDsId) {
        // With the setting off, the feature-disabled option is returned without looking up the
        // datasource.
        if (!m_app.getBool("wgserver.publish.datasource.prompt_to_schedule_refresh_after_publish")) {
            return new RefreshOptionViewModel(new RefreshOptions(RefreshOptions.SuggestedOption.FEATURE_DISABLED, false, false));
        }
        IUnifiedDataConnection unifiedDataConnection = m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(user, unifiedDsId);
        if (unifiedDataConnection != null) {
            return new RefreshOptionViewModel(m_datasourceService.getRefreshOptions(user, unifiedDataConnection.getRepositoryUrl()));
        } else {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                    "Datasource can't be found for unifiedDataConnectionId  '" + unifiedDsId + "'");
        }
    }

    /**
    * Get a map of preferred refresh options for the given datasource url names
    * @param user The user object
    * @param urlNames The url names of the datasources to query for
    * @return a Map<String,RefreshOptionsViewModel> of url names to refresh options
    */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.getPreferredRefreshOptionByUrlName")
    public Map<String, RefreshOptionViewModel> getPreferredRefreshOptionByUrlName(
            IAuthenticatedUser user,
            @PayloadParameter(value = "urlNames", required = true) List<String> urlNames) {

        Map<String, RefreshOptionViewModel> result = new HashMap<>();

        // Duplicate url names collapse into one map entry, and each name is looked up separately.
        for (String urlName : urlNames) {
            result.put(urlName, new RefreshOptionViewModel(m_datasourceService.getRefreshOptions(user, urlName)));
        }

        return result;
    }

    /**
     * Ask whether the server can refresh the extracts of the specified workbook
     * @param user The user object
     * @param idString The id of the workbook whose refreshability to query for
     * @return an IsWorkbookRefreshableViewModel
     */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod
    @Instrumented("api.webClient.isWorkbookServerRefreshable")
    public IsWorkbookRefreshableViewModel isWorkbookServerRefreshable(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String idString) {
        return new IsWorkbookRefreshableViewModel(m_workbookService.canServerRefreshExtract(user, UtilMethods.fromString(idString)));
    }

    /**
     * Looks for the extract draft of the user for the given workbook and returns the ID.
     *
     * @param user              The user object
     * @param workbookIdString  The id of the workbook
     *
     * @return  an integer id of the extract draft
     */
    @ApiRegistry(
        teamAlias = "extractmanagement",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "postgres",
        supports = "Extract Management")
    @RemotedMethod(featureFlag = "ExtractMoveToTheWebV2")
    @Instrumented("api.webClient.getExtractDraftId")
    public Integer getExtractDraftId(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String workbookIdString) {
        return m_extractActionServiceDispatcher.findExtractDraftIdForUser(user, UtilMethods.fromString(workbookIdString));
    }

    /**
     * API to return an indication of whether the datasource
     * is permitted to participate in extraction refresh scheduling.
     *
     * @param authUser The user object
     * @param datasourceIdStr The ID of the datasource
     * @return DatasourceExtractRefreshSchedulingViewModel
     */
    @RemotedMethod
    @Instrumented("api.webClient.getExtractRefreshSchedulingForDatasource")
    public DatasourceExtractRefreshSchedulingViewModel getExtractRefreshSchedulingForDatasource(
            IAuthenticatedUser authUser,
            @PayloadParameter(value = "id", required = true) String datasourceIdStr) {
        Integer publishedDatasourceId =
                m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(UtilMethods.fromString(datasourceIdStr));
        IDatasource datasource = m_datasourceService.getDatasource(authUser, publishedDatasourceId.intValue());
        if (datasource == null) {
            throw new InvalidParameterException(
                    VizportalErrorCode.INVALID_CONTENT_ID, "No datasource found for the given ID: " + datasourceIdStr);
        }

        boolean isExtractRefreshSchedulingAllowed = m_datasourceService.isExtractOperationAllowed(authUser, datasource.getId(),
                ITask.TaskType.RefreshExtractTask);

        // The reason stays empty both when scheduling is allowed and when it was refused by the
        // operation check.
        String reason = "";
        // The personal-space check runs only when scheduling is otherwise allowed and the feature
        // is active for the site.
        if (isExtractRefreshSchedulingAllowed
                && m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId())) {
            final IContainer container = m_locationService.getContainerForContent(
                    authUser, new ContentParams(datasource.getId(), ContentType.DATASOURCE));
            if (container != null && container.getContainerType() == ContainerType.PERSONAL_SPACE) {
                isExtractRefreshSchedulingAllowed = false;
                reason = "The datasource is in a Personal Space";
            }
        }

        return new DatasourceExtractRefreshSchedulingViewModel(isExtractRefreshSchedulingAllowed, reason);
    }

    /**
    * Run an extract task(extract job step/full extract/incremental extract)
    * @param user The user object
    * @param task The task to run
    * @throws NullPointerException If the task is null
    * @throws PermissionDeniedException If the user is not valid
    */
    private void runExtractTask(ITask task, IAuthenticatedUser user) {
        // A null task throws NullPointerException before any permission check.
        Preconditions.checkNotNull(task);

        ArrayList<ContentAction> actions = Lists.newArrayList(ContentAction.MANAGE_EXTRACT);
        // Permission is checked before the target lookup. A denied user gets
        // PermissionDeniedException even when the target no longer exists.
        verifyUserCanPerformExtractOperations(user, task, actions);

        String title = null;
        try {
            ITask.TargetType type = task.getTargetType();
            if (type == ITask.TargetType.Workbook) {
                title = m_workbookService.getWorkbookForTask(user, task.getTargetId(), task.getSiteId()).getName();
            } else if (type == ITask.TargetType.Datasource) {
                title = m_datasourceService.getDatasourceForTask(user, task.getTargetId(), task.getSiteId()).getName();
            } else if (type == ITask.TargetType.PublishedConnection) {
                title = m_publishedConnectionService.getPublishedConnectionById(user, task.getTargetId()).getName();
            } else {
                m_logger.warn("Target type: " + type + "not supported");
            }
        } catch (NotFoundException e) {
            // Target is not found so we have nothing to run
            m_logger.info("Unable to run extract task", e);
        }

        // A null title means the target was not found or its type is unsupported. In that case
        // nothing is run and no error reaches the caller.
        if (title != null) {
            m_schedulingService.runExtractTask(user, task.getId().intValue(), title);
        }
    }

    private void verifyUserCanPerformExtractOperations(IAuthenticatedUser user, ITask task,
                                                       Collection<ContentAction> actions) {
        boolean allowed;
        if (user.isSystemAdmin()) {
            // A system admin's task may belong to another site, so the permission check for them
            // runs through the cross-site handler.
            allowed = m_crossSiteQueryHandler.makeCrossSiteQuery("Cross-site permissions check for system admin",
                    () -> userCanPerformanceExtractOperations(user, task, actions));
        } else {
            allowed = userCanPerformanceExtractOperations(user, task, actions);
        }

        if (!allowed) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    /**
     * Any target type other than the three listed returns false, which the caller turns into
     * PermissionDeniedException.
     */
    private boolean userCanPerformanceExtractOperations(IAuthenticatedUser user, ITask task,
                                                    Collection<ContentAction> actions) {
        switch (task.getTargetType()) {
            case Workbook:
                return m_workbookService.canPerformAction(user, actions, task.getTargetId());
            case Datasource:
                return m_datasourceService.canPerformAction(user, actions, task.getTargetId());
            case PublishedConnection:
                return m_publishedConnectionService.canPerformAction(user, actions, task.getTargetId());
            default:
                m_logger.warn("Target type: " + task.getTargetType() + "not supported");
                return false;
        }
    }

    private boolean isRemotelyRefreshed(IAuthenticatedUser user, IDatasource datasource) {
        // With bridge disabled, no datasource counts as remotely refreshed, and the remote agent
        // is never asked.
        if (!m_bridgeFeatureConfigService.isBridgeEnabled()) {
            return false;
        }

        try {
            IDatasourceRemoteRefreshProperties refreshProperties = m_remoteAgentService
                    .getDatasourceRefreshProperties(user, datasource.getRepositoryUrl());
            return refreshProperties != null && DatasourceRefreshMode.REMOTE.equals(refreshProperties.getRefreshMode());
        } catch (Exception e) {
            throw new IllegalStateException(
                    "Unable to retrieve remote refresh properties for datasource with id: " + datasource.getId(), e);
        }
    }

    // datasource tasks are mapped to the id of their unified data connection
    private Integer getTargetIdForTask(ITask task, Map<Integer, IUnifiedDataConnection> publishedDatasourceIdToUnifiedDatasourceMap) {
        // Datasource tasks are returned under their unified data connection id, or null when no
        // mapping exists. Every other type returns its stored target id unchanged.
        if (task.getTargetType() == ITask.TargetType.Datasource) {
            IUnifiedDataConnection dataConnection = publishedDatasourceIdToUnifiedDatasourceMap.get(task.getTargetId());
            return dataConnection == null ? null : dataConnection.getId();
        }

        return task.getTargetId();
    }

    private void getIdsOfItemsRelatedToTasks(Collection<ITask> tasks,
                                             Set<Integer> datasourceIds,
                                             Set<Integer> workbookIds,
                                             Set<Integer> publishedConnectionIds,
                                             Set<Integer> scheduleIds,
                                             Set<Integer> siteIds)  {
        for (ITask task : tasks) {
            if (task.getTargetType() == ITask.TargetType.Datasource) {
                datasourceIds.add(task.getTargetId());
            } else if (task.getTargetType() == ITask.TargetType.Workbook) {
                workbookIds.add(task.getTargetId());
            } else if (task.getTargetType() == ITask.TargetType.PublishedConnection) {
                publishedConnectionIds.add(task.getTargetId());
            }

            // Schedule and site ids are collected for every task, whatever its target type. Target
            // ids are collected only for the three supported types.
            scheduleIds.add(task.getScheduleId());
            siteIds.add(task.getSiteId());
        }
    }

    private Date getLastRunAt(ITask task, Map<Integer, IUnifiedDataConnection> publishedDatasourceIdToUnifiedDataConnectionMap,
                              Map<Integer, IWorkbook> idToWorkbookMap, Map<Integer, IPublishedConnection> idToPublishedConnectionMap) {
        Date lastRunAt = null;
        if (task.getTargetType() == ITask.TargetType.Datasource) {
            IUnifiedDataConnection dataConnection =
                    publishedDatasourceIdToUnifiedDataConnectionMap.get(task.getTargetId());
            if (dataConnection != null) {
                // For datasources, both the plain incremental type and the bridge incremental type
                // read the incremented-at time. Every other type reads the refreshed-at time.
                lastRunAt = (task.getType() == ITask.TaskType.IncrementExtractTask || task.getType() == ITask.TaskType.IncrementExtractViaBridgeTask)
                        ? dataConnection.getExtractsIncrementedAt()
                        : dataConnection.getExtractsRefreshedAt();
            } else {
                m_logger.warn("Could not find datasource for task [" + task.getTargetId() + "]");
            }
        } else if (task.getTargetType() == ITask.TargetType.Workbook) {
            IWorkbook workbook = idToWorkbookMap.get(task.getTargetId());
            if (workbook != null) {
                // For workbooks, only IncrementExtractTask reads the incremented-at time. A
                // workbook task of any other type, including bridge types, reads the refreshed-at
                // time.
                lastRunAt = (task.getType() == ITask.TaskType.IncrementExtractTask)
                        ? workbook.getExtractsIncrementedAt()
                        : workbook.getExtractsRefreshedAt();
            } else {
                m_logger.warn("Could not find workbook for task [" + task.getTargetId() + "]");
            }

        } else if (task.getTargetType() == ITask.TargetType.PublishedConnection) {
            IPublishedConnection pconn = idToPublishedConnectionMap.get(task.getTargetId());
            if (pconn != null) {
                // Published connections have a single timestamp, so the task type is not
                // consulted.
                lastRunAt = pconn.getExtractsRefreshedAt();
            } else {
                m_logger.warn("Could not find published connection for task [" + task.getTargetId() + "]");
            }
        } else {
            // only datasource, workbook and published connection tasks are supported
            throw new NotImplementedException();
        }
        return lastRunAt;
    }

    /**
     * Every type other than RefreshExtractTask is reported with the increment error code.
     */
    private void throwExceptionForDisallowedExtractOperation(ITask.TaskType type) {
        if (type == ITask.TaskType.RefreshExtractTask) {
            throw new InvalidParameterException(VizportalErrorCode.TASK_TYPE_REFRESH_EXTRACT_NOT_ALLOWED);
        } else {
            throw new InvalidParameterException(VizportalErrorCode.TASK_TYPE_INCREMENT_EXTRACT_NOT_ALLOWED);
        }
    }

    private boolean isSelfServiceSchedulesEnabled(ISite userSite) {

        // The global flag is read first. When a site is given, the per-site flag replaces it, and
        // the site's own setting must also be on. Only a null site falls back to the global flag
        // alone.
        boolean featureFlagValue = m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh");

        if (userSite != null) {
            featureFlagValue = m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh", userSite.getLuid());
            return featureFlagValue && userSite.getSiteSettings().isSelfServiceScheduleForRefreshEnabled();
        }

        return featureFlagValue;
    }

    /**
     * Throws as soon as one site's self-service state differs from flagState. An empty set passes,
     * and the return value is always true.
     */
    private boolean verifySelfServiceScheduleFlagForSites(boolean flagState, HashSet<Integer> siteIds) {
        for (Integer id : siteIds) {
            ISite site = m_siteService.getSite(id.intValue());
            if (isSelfServiceSchedulesEnabled(site) != flagState) {
                throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
                        "Some targeted sites are migrated to self service schedules while others are not. ");
            }
        }
        return true;
    }

    private HashSet<Integer> getSiteIdsForTasks(List<String> ids) {
        HashSet<Integer> siteIds = new HashSet<>();
        for (String id : ids) {
            // Ids whose task is missing contribute no site. A list where every task is missing
            // therefore yields an empty set, which passes both the multi-site check and the flag
            // check.
            int taskId = UtilMethods.fromString(id);
            ITask task = m_schedulingService.findTaskById(taskId);
            if (task != null) {
                siteIds.add(task.getSiteId());
            }
        }
        return siteIds;
    }

    /**
     * Figure out the extract task type from typeIn and check that the extract operation
     * is allowed on the target. With bridge enabled, the type of a datasource task may be
     * converted for datasources refreshed via bridge.
     * */
    private ITask.TaskType getTaskType(String typeIn, ITask.TargetType targetType, int targetId, IAuthenticatedUser user) {
        m_siteService.getSite(user.getSiteId());
        ITask.TaskType taskType;
        switch (targetType) {
        case Workbook:
            taskType = WebClientAppUtils.fromTaskTypeName(typeIn);
            if (!m_workbookService.isExtractOperationAllowed(user, targetId, taskType)) {
                throwExceptionForDisallowedExtractOperation(taskType);
            }
            break;
        // At this point targetId must already be a published datasource id.
        case Datasource:
            IDatasource datasource = m_datasourceService.getDatasource(user, targetId);
            List dataConnections = m_datasourceService.getDataConnectionsForDatasource(user, targetId);

            if (m_bridgeFeatureConfigService.isBridgeEnabled()) {
                taskType = WebClientAppUtils.getTaskTypeWithConversionIfRefreshViaBridge(datasource, dataConnections, typeIn);
            } else {
                taskType = WebClientAppUtils.fromTaskTypeName(typeIn);
            }

            if (!m_datasourceService.isExtractOperationAllowed(user, targetId, taskType)) {
                throwExceptionForDisallowedExtractOperation(taskType);
            }
            break;
        case PublishedConnection:
            taskType = WebClientAppUtils.fromTaskTypeName(typeIn);
            if (!m_publishedConnectionService.isExtractOperationAllowed(user, targetId, taskType)) {
                throwExceptionForDisallowedExtractOperation(taskType);
            }
            break;
        default:
            // Any target type outside the three handled ones is rejected as an invalid parameter.
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_TARGET_TYPE,
                    "Unexpected value of target type: " + targetType);
        }
        return taskType;
    }


    /**
     * Maps the client's extract-service type names to the operation strings stored in slot 4 of
     * the published-connection argument list. Lookup is exact and case-sensitive. Any other name,
     * such as a plain refresh type, returns null from get, so the operation slot holds null and no
     * error is raised here.
     */
    private static final Map<String, String> STRING_TO_EXTRACTOPERATION = new HashMap<String, String>();
    static {
        STRING_TO_EXTRACTOPERATION.put("ExtractServiceCreate", "EXTRACT_SERVICE_CREATE");
        STRING_TO_EXTRACTOPERATION.put("ExtractServiceFullRefresh", "EXTRACT_SERVICE_FULL_REFRESH");
        STRING_TO_EXTRACTOPERATION.put("ExtractServiceIncrement", "EXTRACT_SERVICE_INCREMENT");
    }
}
