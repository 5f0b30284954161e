/*
 * Exposes remote agent (bridge) operations to the web client as remoted methods, each taking the
 * authenticated caller plus payload parameters. Datasource-scoped methods follow one path: parse
 * the text id to an int, resolve the published datasource from its unified data connection id,
 * then pass that datasource's repository URL to the remote agent service. The site admin read path
 * combines the site from the site service with an agent list built from the site's agents and a
 * batch of their owners. The update path saves the site flag, then agent changes, then re-reads
 * the site. Beyond the injected services the class keeps no shared state.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.util.RemoteAgentVersionUtils;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.RemoteAgentConnectionStatusListViewModel;
import com.elverel.api.webclient.viewmodels.RemoteAgentConnectionStatusViewModel;
import com.elverel.api.webclient.viewmodels.RemoteAgentSiteAdminSettingsViewModel;
import com.elverel.api.webclient.viewmodels.RemoteRefreshAgentListViewModel;
import com.elverel.api.webclient.viewmodels.RemoteRefreshAgentReservationResultViewModel;
import com.elverel.api.webclient.viewmodels.RemoteRefreshAgentViewModel;
import com.elverel.api.webclient.viewmodels.RemoteRefreshScheduleListViewModel;
import com.elverel.api.webclient.viewmodels.RemoteRefreshScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SiteAdminBridgeSettingsViewModel;
import com.elverel.api.webclient.viewmodels.SiteAdminBridgeSiteViewModel;
import com.elverel.api.webclient.viewmodels.SiteAdminRemoteAgentViewModel;
import com.elverel.domain.content.ExtractRefreshType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.DatasourceRefreshMode;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.online.remoteagents.IDatasourceRemoteRefreshProperties;
import com.elverel.domain.online.remoteagents.IDatasourceRemoteRefreshSchedule;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.online.remoteagents.RemoteAgentUpdate;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * WebClient-facing API methods for remote agents.
 */
@ApiRegistry(teamAlias = "tableaubridge")
@WebClientApiMethodCollection
public class WebClientRasAppService
{
    /**
     * Receives error, warn and info records; the two read methods that catch RuntimeException log
     * the failure here instead of rethrowing it.
     */
    private final Logger m_logger = LoggerFactory.getLogger(WebClientRasAppService.class);

    private final IAppConfig m_app;
    private final IDatasourceService m_datasourceService;

    /**
     * Almost every remoted method ends in a call on this service, passing the caller along with
     * the values it received.
     */
    private final IRemoteAgentService m_remoteAgentService;
    /**
     * Turns unified data connection ids into published datasources, whose repository URL is the
     * key handed to the remote agent service.
     */
    private final IDataConnectionService m_dataConnectionService;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IUserService m_userService;
    /**
     * Used only when building the site admin list, to flag agents whose version needs an upgrade.
     */
    private final RemoteAgentVersionUtils m_remoteAgentVersionUtils;

    /**
     * Time zone used when listing the data sources of a remote agent.
     */
    private static final String DEFAULT_TIMEZONE_GMT = "GMT";

    /**
     * Constructor injection: each dependency is stored in a final field and nothing else runs
     * here.
     */
    @Autowired
    public WebClientRasAppService(
        IDataConnectionService dataConnectionService,
        IDatasourceService datasourceService,
        IAppConfig app,
        IRemoteAgentService remoteAgentService,
        IBridgeFeatureConfigService bridgeFeatureConfigService,
        ISiteService siteService,
        ISiteSettingsService siteSettingsService,
        IUserService userService,
        RemoteAgentVersionUtils remoteAgentVersionUtils)
    {
        m_dataConnectionService = dataConnectionService;
        m_datasourceService = datasourceService;
        m_app = app;
        m_remoteAgentService = remoteAgentService;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_userService = userService;
        m_remoteAgentVersionUtils = remoteAgentVersionUtils;
    }

    @Instrumented("api.webClient.getSiteBridgeSettingsForSiteAdmin")
    @RemotedMethod
    public SiteAdminBridgeSiteViewModel getSiteBridgeSettingsForSiteAdmin(
        IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) String siteIdAsStr)
    {

        // A caller who is neither site admin nor system admin is refused before the id is even
        // parsed.
        if (!user.isSiteAdmin() && !user.isSystemAdmin())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a site administrator can query for site information.");
        }

        // The id arrives as text in the payload and is converted to an int by
        // UtilMethods.fromString.
        int siteId = UtilMethods.fromString(siteIdAsStr);

        // Even a system admin must ask about the site they are signed in to; for example, a caller
        // on site 7 who passes "8" is refused.
        if (user.getSiteId() != siteId)
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "A site administrator can only query for information on the site they are apart of.");
        }

        // The site is loaded outside the try block, so a failure here propagates to the caller,
        // while a failure building the agent list below does not.
        ISite site = m_siteService.getSite(user, siteId);
        // Stays null if building the agent list throws, and the response is then built with no
        // agent information.
        RemoteAgentSiteAdminSettingsViewModel remoteAgentVM = null;
        try
        {
            remoteAgentVM = getSiteAdminRemoteAgentListViewModel(user);
        }
        catch (RuntimeException e)
        {
            // Eat any exception here. We don't want remote agent information to affect the ability to load the site
            // settings panel
            m_logger.error("Problem load remote agent information in site settings", e);
        }
        return new SiteAdminBridgeSiteViewModel(site, remoteAgentVM);
    }

    /**
     * Fetches the agents of the caller's site, collects their owner ids, and loads all owners in
     * one call as a map keyed by user id. It then builds one view model per agent, in list order,
     * and adds the client-not-running notification setting at the end.
     */
    private RemoteAgentSiteAdminSettingsViewModel getSiteAdminRemoteAgentListViewModel(IAuthenticatedUser user)
    {
        // The flag is false here but true in getSiteRemoteAgentsConnectionStatus; what it selects
        // is decided by the service.
        List<IRemoteAgent> remoteAgents = m_remoteAgentService.getRemoteAgentListForSite(user, false);
        List<Integer> agentOwnerIds =
            remoteAgents.stream()
                .map(IRemoteAgent::getOwnerId)
                .collect(Collectors.toList());

        // Owners are fetched in a single batch rather than once per agent, and the lookup runs
        // inside CheckedExceptionHandler.wrapUserVisibilityException.
        Map<Integer, IUser> agentOwners =
            CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUsersForIdsMap(user, agentOwnerIds));

        // Presized to the agent count because exactly one view model is added per agent.
        List<SiteAdminRemoteAgentViewModel> remoteAgentVM = new ArrayList<>(remoteAgents.size());
        for (IRemoteAgent remoteAgent : remoteAgents)
        {
            int ownerId = remoteAgent.getOwnerId();
            IUser agentOwner = agentOwners.get(ownerId);
            // True for the agent's owner or for any admin. For example, with owner id 12 and
            // caller id 30: true if the caller is a site or system admin, false otherwise. The
            // update path later filters submitted agents on this flag.
            boolean isModifiableByUser = ownerId == user.getUserId() || user.isSiteAdmin() || user.isSystemAdmin();
            String ownerName = agentOwner.getSystemUser().getFriendlyName();
            // Ids are sent as strings, the schedules-synced time is formatted as ISO 8601, and the
            // upgrade flag is computed from the same version string that is shown.
            remoteAgentVM.add(
                new SiteAdminRemoteAgentViewModel(
                    Integer.toString(remoteAgent.getId()),
                    remoteAgent.getName(),
                    Integer.toString(ownerId),
                    ownerName,
                    remoteAgent.getDeviceId(),
                    TimeFormats.ISO8601.formatDate(remoteAgent.getSchedulesSyncedAt()),
                    remoteAgent.isPooled(),
                    isModifiableByUser,
                    remoteAgent.getExtractRefreshDatasourceCount(),
                    remoteAgent.isInServiceMode(),
                    remoteAgent.supportsLiveQuery(),
                    remoteAgent.getVersion(),
                    m_remoteAgentVersionUtils.remoteAgentNeedsUpgrade(remoteAgent.getVersion()),
                    remoteAgent.getPoolId()
                ));
        }

        // Read separately from the agent list and carried next to it in the result.
        boolean bNotification = m_remoteAgentService.getNotificationForClientNotRunningEnabled(user);
        return new RemoteAgentSiteAdminSettingsViewModel(remoteAgentVM, bNotification);
    }

    @Instrumented("api.webClient.updateSiteBridgeSettingsForSiteAdmin")
    @RemotedMethod
    public SiteAdminBridgeSiteViewModel updateSiteBridgeSettingsForSiteAdmin(
        IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) String siteIdAsStr,
        @PayloadParameter(value = "siteAdminBridgeSettings", required = true) SiteAdminBridgeSettingsViewModel siteSettings)
        {

        // Parsed before the check below, because the check compares the numeric value with the
        // caller's site id.
        int siteId = UtilMethods.fromString(siteIdAsStr);

        // The passed site id must match the authenticated user's site before any setting is changed
        if (user.isSiteAdmin() && user.getSiteId() != siteId)
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "A site admin can only get information about their current site");
        }

        // The site-level remote querying switch is saved before any agent change is attempted.
        m_siteSettingsService.updateSiteBridgeSettingsForSiteAdmin(user, siteId, siteSettings.isRemoteQueryingEnabled());

        // do any remote agent updates
        updateRemoteAgentSiteSettings(user, siteSettings.getRemoteAgentSettings());

        // fetch site in case we changed site wide values
        ISite site = m_siteService.getSite(user, siteId);
        // Only the site is re-read here, so the response carries no agent list; the agent part is
        // passed as null.
        return new SiteAdminBridgeSiteViewModel(site, null);
    }

    /**
     * Applies the agent part of the submitted settings. A null settings object means nothing is
     * done. Otherwise the notification flag is always written, and the agent list, when present,
     * is turned into updates.
     */
    private void updateRemoteAgentSiteSettings(IAuthenticatedUser user, RemoteAgentSiteAdminSettingsViewModel remoteAgents)
    {
        if (remoteAgents == null)
        {
            return;
        }

        // Written whenever the settings object is present, even when its agent list is null.
        m_remoteAgentService.updateNotificationForClientNotRunningEnabled(user, remoteAgents.notificationForClientNotRunningEnabled);

        // if there are actual modifications to be made
        if (remoteAgents.agents != null)
        {
            // filter out remote agents not configurable by the logged in user
            List<RemoteAgentUpdate> modifications = remoteAgents.agents.stream()
                .filter(x -> x.modifiable)
                .map(
                    x -> {
                        // Each update is keyed by agent name and carries only the pooled flag and
                        // pool id. For example, if three agents are submitted and two are marked
                        // modifiable, two updates are sent.
                        RemoteAgentUpdate update = new RemoteAgentUpdate(x.agentName);
                        update.setPooled(x.pooled);
                        update.setPoolId(x.poolId);
                        return update;
                    })
                .collect(Collectors.toList());

            // Called even when the filter leaves an empty list.
            m_remoteAgentService.updateRemoteAgents(user, modifications);
        }
    }

    /**
     * Get the connection status of any Tableau Bridge clients active for the site.
     *
     * @param user
     *            iauthenticateduser
     * @return list of viewmodels that contain Tableau Bridge client name / connection statuses
     */
    @Instrumented("api.webClient.getSiteRemoteAgentsConnectionStatus")
    @RemotedMethod
    public RemoteAgentConnectionStatusListViewModel getSiteRemoteAgentsConnectionStatus(IAuthenticatedUser user)
    {
        // Empty by default, so the response always holds a list even when the lookup below fails.
        List<RemoteAgentConnectionStatusViewModel> connectionStatusViewModels = Collections.emptyList();
        try
        {
            // Passes true here, unlike the site admin listing, which passes false.
            List<IRemoteAgent> remoteAgents = m_remoteAgentService.getRemoteAgentListForSite(user, true);
            connectionStatusViewModels = remoteAgents.stream().map(agent -> new RemoteAgentConnectionStatusViewModel(agent.getName(), agent.getConnectionStatus()))
                .collect(Collectors.toList());
        }
        catch (RuntimeException e)
        {
            // The failure is logged and swallowed, and the client receives the empty list.
            m_logger.error("Problem loading remote agent connection status", e);
        }
        return new RemoteAgentConnectionStatusListViewModel(connectionStatusViewModels);
    }

    @Instrumented("api.webClient.getRemoteRefreshAgents")
    @RemotedMethod
    public RemoteRefreshAgentListViewModel getRemoteRefreshAgents(
        IAuthenticatedUser user,
        @PayloadParameter(value = "withContent", required = false) Boolean withContent)
    {
        // Uses getRemoteAgentList(user), not the site list used by the site admin methods.
        Collection<IRemoteAgent> remoteAgents = m_remoteAgentService.getRemoteAgentList(user);
        Collection<RemoteRefreshAgentViewModel> remoteRefreshAgents = Lists.newArrayListWithCapacity(remoteAgents.size());

        for (IRemoteAgent remoteAgent: remoteAgents)
        {
            RemoteRefreshAgentViewModel viewModel;
            // withContent is optional. Boolean.TRUE.equals treats null and false alike, so
            // datasources are fetched only on an explicit true, at the cost of one extra service
            // call per agent.
            if (Boolean.TRUE.equals(withContent))
            {
                // Only the id and name of each returned datasource are kept below.
                Collection<IDatasourceRemoteRefreshProperties> repositories =
                    m_remoteAgentService.getRemoteAgentDatasources(user, remoteAgent.getName(), DEFAULT_TIMEZONE_GMT);

                Collection<IdNameViewModel> repositoryVM = Lists.newArrayListWithCapacity(repositories.size());
                repositoryVM.addAll(
                    repositories
                        .stream()
                        .map(datasource ->
                            new IdNameViewModel(
                                datasource.getDatasourceId(),
                                datasource.getDatasourceName()))
                        .collect(Collectors.toList()));

                viewModel = new RemoteRefreshAgentViewModel(remoteAgent, repositoryVM);
            }
            else
            {
                // Without content, the datasource list is null rather than an empty list.
                viewModel = new RemoteRefreshAgentViewModel(remoteAgent, null);
            }
            remoteRefreshAgents.add(viewModel);
        }
        return new RemoteRefreshAgentListViewModel(remoteRefreshAgents);
    }

    @Instrumented("api.webClient.deleteRemoteRefreshAgents")
    @RemotedMethod
    public void deleteRemoteRefreshAgents(
        IAuthenticatedUser user,
        @PayloadParameter("agentNames") List<String> agentNames)
    {
        // One removal call per name, in the given order; if a call throws, the loop stops and the
        // names already handled stay removed.
        for (String agent: agentNames)
        {
            m_remoteAgentService.removeRemoteAgent(user, agent);
        }
    }

    @Instrumented("api.webClient.setDatasourceRemoteAgent")
    @RemotedMethod
    public void setDatasourceRemoteAgent(
        IAuthenticatedUser user,
        @PayloadParameter("id") String id,
        @PayloadParameter("remoteAgentName") String remoteAgentName,
        @PayloadParameter(value="workflowId", required=false) String workflowId)
    {
        // Same lookup as the other datasource methods: the repository URL of the resolved
        // datasource is what the service receives.
        int unifiedDataConnectionId = UtilMethods.fromString(id);
        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(
                user,
                unifiedDataConnectionId);

        m_logger.info(String.format("For Data source %s, assign remote agent name %s for extract refreshes",
            unifiedDataConnection.getName(), remoteAgentName));

        // workflowId is optional and is passed on as is, null included.
        m_remoteAgentService.updateDatasourceAgent(user, unifiedDataConnection.getRepositoryUrl(), remoteAgentName,
            workflowId);
    }

    @Instrumented("api.webClient.setDatasourceRemoteQueryAgent")
    @RemotedMethod
    public void setDatasourceRemoteQueryAgent(
        IAuthenticatedUser user,
        @PayloadParameter("id") String datasourceId,
        @PayloadParameter(value = "remoteAgentName", required = false) String remoteAgentName,
        @PayloadParameter(value="useDefaultAgent", required = false) boolean useDefaultAgent)
    {
        int unifiedDataConnectionId = UtilMethods.fromString(datasourceId);
        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(
                user,
                unifiedDataConnectionId);

        // When useDefaultAgent is set, any supplied name is dropped and null is stored as the
        // direct assignment.
        String remoteAgentNameToAssign = useDefaultAgent ? null : remoteAgentName;

        m_remoteAgentService.updateDatasourceDirectlyAssignedRemoteQueryAgent(
            user,
            unifiedDataConnection.getRepositoryUrl(),
            remoteAgentNameToAssign);

        // For example: useDefaultAgent true gives true; name "A" with the default off gives true;
        // no name and the default off gives false, which turns off remote query agent use for the
        // datasource.
        boolean useRemoteQueryAgent = useDefaultAgent || remoteAgentName != null;
        m_datasourceService.setDatasourceUsingRemoteQueryAgent(user, unifiedDataConnection.getDatasourceId(), useRemoteQueryAgent);
    }

    @Instrumented("api.webClient.setDatasourceRefreshMode")
    @RemotedMethod
    public void setDatasourceRefreshMode(
        IAuthenticatedUser user,
        @PayloadParameter("id") String id,
        @PayloadParameter("refreshMode") String refreshMode)
    {

        int unifiedDataConnectionId = UtilMethods.fromString(id);
        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(
                user,
                unifiedDataConnectionId);

        // The refresh mode text is converted to a DatasourceRefreshMode before it reaches the
        // service.
        DatasourceRefreshMode datasourceRefreshMode = WebClientAppUtils.fromRefreshModeName(refreshMode);

        m_remoteAgentService.updateDatasourceRefreshMode(
            user,
            unifiedDataConnection.getRepositoryUrl(),
            datasourceRefreshMode);
    }

    @Instrumented("api.webClient.setDatasourceRemoteAgentReservation")
    @RemotedMethod
    public RemoteRefreshAgentReservationResultViewModel setDatasourceRemoteAgentReservation(
        IAuthenticatedUser user,
        @PayloadParameter("id") String id,
        @PayloadParameter("remoteAgentReservationId") String remoteAgentReservationId)
    {

        int unifiedDataConnectionId = UtilMethods.fromString(id);
        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(
                user,
                unifiedDataConnectionId);

        // The service reports an agent name as an Optional; when it is empty, the result view
        // model receives null.
        Optional<String> agentName =
            m_remoteAgentService.updateDatasourceAgentReservation(
                user,
                unifiedDataConnection.getRepositoryUrl(),
                remoteAgentReservationId);

        return new RemoteRefreshAgentReservationResultViewModel(agentName.orElse(null));
    }

    @Instrumented("api.webClient.setDatasourceRemoteExpectedRefreshDuration")
    @RemotedMethod
    public void setDatasourceRemoteExpectedRefreshDuration(
        IAuthenticatedUser user,
        @PayloadParameter("id") String datasourceId,
        @PayloadParameter("expectedRefreshDuration") String expectedRefreshDuration)
    {

        int unifiedDataConnectionId = UtilMethods.fromString(datasourceId);
        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(
                user,
                unifiedDataConnectionId);

        // The duration arrives as text and is parsed with the same helper used for ids.
        int resolvedExpectedRefreshDuration = UtilMethods.fromString(expectedRefreshDuration);

        m_remoteAgentService.updateDatasourceExpectedRefreshDuration(
                user,
                unifiedDataConnection.getRepositoryUrl(),
                resolvedExpectedRefreshDuration);
    }

    @Instrumented("api.webClient.completeRemoteAgentWorkflow")
    @RemotedMethod
    public void completeRemoteRefreshAgentWorkflow(
        IAuthenticatedUser user,
        @PayloadParameter("workflowId") String workflowId)
    {
        // Handed straight to the service; no datasource lookup is involved.
        m_remoteAgentService.completeWorkflow(user, workflowId);
    }

    @Instrumented("api.webClient.getRemoteRefreshSchedules")
    @RemotedMethod
    public RemoteRefreshScheduleListViewModel getRemoteRefreshSchedules(
        IAuthenticatedUser user,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        // The datasource id is taken from the filter parameters, not from a direct payload field;
        // paging and sort order are not read in this method.
        Integer unifiedDataConnectionId = ObjectMapper.getFilterDatasourceId(filterParams);
        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(
                user,
                unifiedDataConnectionId);

        IDatasourceRemoteRefreshProperties refreshProperties =
            m_remoteAgentService.getDatasourceRefreshProperties(
                user,
                unifiedDataConnection.getRepositoryUrl());

        // When the datasource has no remote refresh properties, the result is an empty list with a
        // total of 0 and an expected duration of 0.
        if (refreshProperties == null)
        {
            return new RemoteRefreshScheduleListViewModel(0, false, Collections.emptyList(), 0);
        }

        List<IDatasourceRemoteRefreshSchedule> refreshSchedules = refreshProperties.getRefreshSchedules();

        // The agent's time zone id comes from the refresh properties and is parsed below.
        String remoteAgentTimeZoneId = refreshProperties.getRemoteAgentTimeZoneId();
        TimeZone remoteAgentTimeZone;
        try
        {
            // If parsing throws IllegalArgumentException, a warning is logged and a null zone is
            // used, so the schedules are still listed.
            remoteAgentTimeZone = WebClientAppUtils.getTimeZoneForId(remoteAgentTimeZoneId);
        }
        catch (IllegalArgumentException e)
        {
            m_logger.warn("Invalid time zone given for remote agent: " + remoteAgentTimeZoneId);
            remoteAgentTimeZone = null;
        }

        // Presized because exactly one view model is made per schedule.
        List<RemoteRefreshScheduleViewModel> schedules = Lists.newArrayListWithCapacity(refreshSchedules.size());

        for (IDatasourceRemoteRefreshSchedule schedule: refreshSchedules)
        {
            // Each schedule view model also gets the agent's zone and the datasource's
            // extracts-updated-at time.
            schedules.add(new RemoteRefreshScheduleViewModel(schedule, remoteAgentTimeZone, unifiedDataConnection.getExtractsUpdatedAt()));
        }

        // The total equals the size of the schedule list, and the second argument is false in both
        // returns of this method.
        return new RemoteRefreshScheduleListViewModel(
                refreshSchedules.size(),
                false,
                schedules,
                refreshProperties.getExpectedRefreshDuration());
    }

    @Instrumented("api.webClient.createRemoteRefreshSchedule")
    @RemotedMethod
    public void createRemoteRefreshSchedule(
        IAuthenticatedUser user,
        @PayloadParameter("targetId") String targetId,
        @PayloadParameter(value = "schedule", required = false) RemoteRefreshScheduleViewModel schedule,
        @PayloadParameter("refreshType") String refreshType)
    {
        int unifiedDataConnectionId = UtilMethods.fromString(targetId);

        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(user, unifiedDataConnectionId);

        // The schedule view model is turned into a recurrence, and the refresh type name is
        // converted to an ExtractRefreshType.
        m_remoteAgentService.addNewDatasourceRefreshSchedule(
            user,
            unifiedDataConnection.getRepositoryUrl(),
            schedule.toIScheduleRecurrence(),
            WebClientAppUtils.fromExtractRefreshTypeName(refreshType));
    }

    @Instrumented("api.webClient.updateRemoteRefreshSchedule")
    @RemotedMethod
    public void updateRemoteRefreshSchedule(
        IAuthenticatedUser user,
        @PayloadParameter("targetId") String targetId,
        @PayloadParameter("initial") RemoteRefreshScheduleViewModel initialSchedule,
        @PayloadParameter("final") RemoteRefreshScheduleViewModel finalSchedule)
    {
        int unifiedDataConnectionId = UtilMethods.fromString(targetId);

        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(user, unifiedDataConnectionId);

        // Both refresh types are converted, so the service receives the old and new type next to
        // the initial definition, the initial recurrence and the final recurrence.
        ExtractRefreshType initialExtractRefreshType = WebClientAppUtils.fromExtractRefreshTypeName(initialSchedule.refreshType);
        ExtractRefreshType finalExtractRefreshType = WebClientAppUtils.fromExtractRefreshTypeName(finalSchedule.refreshType);

        m_remoteAgentService.updateDatasourceRefreshSchedule(
            user,
            unifiedDataConnection.getRepositoryUrl(),
            initialSchedule.definition,
            initialSchedule.toIScheduleRecurrence(),
            finalSchedule.toIScheduleRecurrence(),
            initialExtractRefreshType,
            finalExtractRefreshType);
    }

    @Instrumented("api.webClient.deleteRemoteRefreshSchedules")
    @RemotedMethod
    public void deleteRemoteRefreshSchedules(
        IAuthenticatedUser user,
        @PayloadParameter("targetId") String targetId,
        @PayloadParameter("schedules") List<RemoteRefreshScheduleViewModel> schedulesToRemove)
    {
        int unifiedDataConnectionId = UtilMethods.fromString(targetId);

        IUnifiedDataConnection unifiedDataConnection =
            m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(user, unifiedDataConnectionId);

        // Remove schedules matching the given IScheduleRecurrences
        Set iSchedulesToRemove =
            schedulesToRemove
                .stream()
                .map(s -> s.toIScheduleRecurrence())
                .collect(Collectors.toSet());

        m_remoteAgentService.removeDatasourceRefreshSchedulesMatchingRecurrences(
            user, unifiedDataConnection.getRepositoryUrl(), iSchedulesToRemove);

        // In addition, remove schedules matching the given schedule definitions.
        Set<String> scheduleDefinitionsToRemove =
            schedulesToRemove
                .stream()
                // Include only schedules with definitions
                .filter(sched -> StringUtils.isNotBlank(sched.definition))
                .map(sched -> sched.definition)
                .collect(Collectors.toSet());

        // Blank definitions are filtered out first, so this set holds only non-blank definitions
        // and may be empty.
        m_remoteAgentService.removeDatasourceRefreshSchedulesMatchingDefinitions(
                user,
                unifiedDataConnection.getRepositoryUrl(),
                scheduleDefinitionsToRemove);
    }
}
