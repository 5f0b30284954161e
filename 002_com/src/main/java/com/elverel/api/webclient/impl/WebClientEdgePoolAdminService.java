/*
 * Exposes remoted web-client endpoints that let a site or system administrator create, list,
 * delete and update edge pools on their own site. Each endpoint first calls checkPermissions, then
 * calls the injected pool service inside a try block. That block catches any Throwable, logs it
 * and returns a result holding the error message. A finally block logs whether the call succeeded
 * and how many milliseconds it took. On success the domain objects are mapped into view models,
 * with remote agents converted by getSiteAdminRemoteAgentListViewModel, which loads their owners
 * in one batch. Responses carry a bridgeSettingsVersion string that is either echoed from the
 * request or freshly generated as a random UUID.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.util.RemoteAgentVersionUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.SiteAdminRemoteAgentViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.CreateEdgePoolResultSuccessViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.CreateEdgePoolResultViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.DeleteEdgePoolsResultSuccessViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.DeleteEdgePoolsResultViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.EdgePoolAdminErrorViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.EdgePoolAgentChange;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.EdgePoolChangesViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.EdgePoolDomainChange;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.EdgePoolViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.EdgePoolsViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.GetEdgePoolsResultViewModel;
import com.elverel.api.webclient.viewmodels.edgePoolAdmin.UpdateEdgePoolResultViewModel;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.online.edgepool.IEdgePool;
import com.elverel.domain.online.edgepool.IEdgePoolAdminService;
import com.elverel.domain.online.edgepool.IEdgePoolAgentsDomains;
import com.elverel.domain.online.edgepool.IEdgePoolChange;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Webclient api methods for administering edge pools.
 */
@ApiRegistry(teamAlias = "tableaubridge")
@WebClientApiMethodCollection
public class WebClientEdgePoolAdminService {
    private final Logger m_logger = LoggerFactory.getLogger(WebClientEdgePoolAdminService.class);
    /**
     * Domain service that performs the pool operations; every endpoint calls it exactly once.
     */
    private final IEdgePoolAdminService m_poolService;
    /**
     * Used only to batch-load agent owners so their friendly names can be shown.
     */
    private final IUserService m_userService;
    /**
     * Decides, from an agent's version string, whether the view model flags that agent as needing
     * an upgrade.
     */
    private final RemoteAgentVersionUtils m_remoteAgentVersionUtils;

    /**
     * Spring injects all three collaborators through this constructor, so the fields are set once
     * and never reassigned.
     */
    @Autowired
    public WebClientEdgePoolAdminService(
            IEdgePoolAdminService poolService,
            IUserService userService,
            RemoteAgentVersionUtils remoteAgentVersionUtils) {
        m_poolService = poolService;
        m_userService = userService;
        m_remoteAgentVersionUtils = remoteAgentVersionUtils;
    }



    /**
     * Creates a pool named displayName on siteId and returns it with its domains and agents as
     * view models.
     */
    @ApiRegistry(
            teamAlias = "tableaubridge",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "TableauBridge"
    )
    @RemotedMethod
    public CreateEdgePoolResultViewModel createEdgePool(
            IAuthenticatedUser user,
            @PayloadParameter(value = "displayName", required = true) String displayName,
            @PayloadParameter(value = "bridgeSettingsVersion", required = true) String bridgeSettingsVersion,
            @PayloadParameter(value = "siteId", required = true) String siteId) {
        // The permission check runs before the try block, so a PermissionDeniedException reaches
        // the caller instead of becoming an error result, and no timing line is logged.
        checkPermissions(user, siteId);
        long startTimeMillis = System.currentTimeMillis();
        // Read by the finally block; it stays false when createPool throws, so the timing log says
        // "failed".
        boolean success = false;
        m_logger.info("Received request to create pool with displayName: " + displayName + " bridgeSettingsVersion: " + bridgeSettingsVersion + " siteId: " + siteId);
        IEdgePool edgePool;
        try {
            edgePool = m_poolService.createPool(user, displayName, bridgeSettingsVersion, siteId);
            success = true;
        } catch (Throwable t) {
            m_logger.error("createEdgePool failed with: ", t);
            // On failure the success part is null and the caller's own bridgeSettingsVersion is
            // returned unchanged.
            return new CreateEdgePoolResultViewModel(null, new EdgePoolAdminErrorViewModel(t.getMessage()), bridgeSettingsVersion);
        } finally {
            // Runs on both the error return and the normal path; for example, a start of 1000 and
            // a stop of 1250 logs 250 milliseconds.
            long stopTimeMillis = System.currentTimeMillis();
            long duration = stopTimeMillis - startTimeMillis;
            m_logger.info("Call createEdgePool " + (success ? "succeeded" : "failed") + " in " + duration + " milliseconds");
        }
        // Reached only after createPool succeeds; the new version is a random UUID and does not
        // depend on the one sent in.
        String newBridgeSettingsVersion = UUID.randomUUID().toString();

        // This conversion is outside the try, so any exception thrown while loading owners or
        // building agent view models propagates to the caller instead of producing an error
        // result.
        Map<String, SiteAdminRemoteAgentViewModel> agents = getSiteAdminRemoteAgentListViewModel(user, edgePool.getAgents());
        EdgePoolViewModel edgePoolViewModel = new EdgePoolViewModel(edgePool.getId(), edgePool.getDisplayName(), edgePool.getDomains(), agents);
        return new CreateEdgePoolResultViewModel(new CreateEdgePoolResultSuccessViewModel(edgePoolViewModel, siteId), null, newBridgeSettingsVersion);

    }

    @ApiRegistry(
            teamAlias = "tableaubridge",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "TableauBridge"
    )
    @RemotedMethod
    public GetEdgePoolsResultViewModel getEdgePools(
            IAuthenticatedUser user,
            @PayloadParameter(value = "siteId", required = true) String siteId) {
        // Same ordering as createEdgePool: permission failures are thrown before timing starts.
        checkPermissions(user, siteId);
        long startTimeMillis = System.currentTimeMillis();
        boolean success = false;
        m_logger.info("Received request to get pools in site with siteId: " + siteId);
        IEdgePoolAgentsDomains pools;
        // Generated before the service call, so both the success and the error response carry a
        // fresh UUID rather than echoing a client value.
        String bridgeSettingsVersion = UUID.randomUUID().toString();
        try {
            pools = m_poolService.getPools(user, siteId);
            success = true;
        } catch (Throwable t) {
            m_logger.error("getEdgePools failed with: ", t);
            return new GetEdgePoolsResultViewModel(null, new EdgePoolAdminErrorViewModel(t.getMessage()), bridgeSettingsVersion);
        } finally {
            long stopTimeMillis = System.currentTimeMillis();
            long duration = stopTimeMillis - startTimeMillis;
            m_logger.info("Call getEdgePools " + (success ? "succeeded" : "failed") + " in " + duration + " milliseconds");
        }
        // Pools are keyed by the service map's keys, which are unique, so toMap never hits a
        // duplicate key. Each pool's agents are converted separately, giving one owner lookup per
        // pool.
        Map<String, EdgePoolViewModel> poolsViewModel =  pools.getPools().entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        p -> new EdgePoolViewModel(p.getKey(), p.getValue().getDisplayName(), p.getValue().getDomains(),
                                getSiteAdminRemoteAgentListViewModel(user,p.getValue().getAgents()))));

        // Two more owner lookups happen here, for the default-pool agents and for agents not
        // assigned to any pool.
        return new GetEdgePoolsResultViewModel(
                    new EdgePoolsViewModel(
                        poolsViewModel,
                        getSiteAdminRemoteAgentListViewModel(user, pools.getDefaultPoolAgents()),
                        getSiteAdminRemoteAgentListViewModel(user, pools.getUnassignedAgents()),
                        pools.getBlockedDomains(),
                        siteId),
                    null,
                    bridgeSettingsVersion);
    }

    /**
     * Deletes the listed pools on siteId and reports which pool ids were deleted.
     */
    @ApiRegistry(
            teamAlias = "tableaubridge",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "TableauBridge"
    )
    @RemotedMethod
    public DeleteEdgePoolsResultViewModel deleteEdgePools(
            IAuthenticatedUser user,
            @PayloadParameter(value = "poolIds", required = true) List<String> poolIds,
            @PayloadParameter(value = "bridgeSettingsVersion", required = true) String bridgeSettingsVersion,
            @PayloadParameter(value = "siteId", required = true) String siteId) {
        checkPermissions(user, siteId);
        long startTimeMillis = System.currentTimeMillis();
        boolean success = false;
        // poolIds is a required parameter, and toString renders the list, for example [a, b].
        m_logger.info("Received request to delete pools: " + poolIds.toString() + " bridgeSettingsVersion: " + bridgeSettingsVersion + " siteId: " + siteId);
        List<String> deletedPoolIds;
        try {
            // The success response echoes the ids returned by the service, not the requested list.
            deletedPoolIds = m_poolService.deletePools(user, poolIds);
            success = true;
        } catch (Throwable t) {
            m_logger.error("deleteEdgePools failed with: ", t);
            return new DeleteEdgePoolsResultViewModel(null, new EdgePoolAdminErrorViewModel(t.getMessage()), bridgeSettingsVersion);
        } finally {
            long stopTimeMillis = System.currentTimeMillis();
            long duration = stopTimeMillis - startTimeMillis;
            m_logger.info("Call deleteEdgePools " + (success ? "succeeded" : "failed") + " in " + duration + " milliseconds");
        }
        String newBridgeSettingsVersion = UUID.randomUUID().toString();
        return new DeleteEdgePoolsResultViewModel(new DeleteEdgePoolsResultSuccessViewModel(deletedPoolIds, siteId), null, newBridgeSettingsVersion);
    }

    /**
     * Applies a rename, a domain change and an agent change to one pool; displayName, domainChange
     * and agentChange are optional and may be null.
     */
    @ApiRegistry(
            teamAlias = "tableaubridge",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "TableauBridge"
    )
    @RemotedMethod
    public UpdateEdgePoolResultViewModel updateEdgePool(
            IAuthenticatedUser user,
            @PayloadParameter(value = "poolId", required = true) String poolId,
            @PayloadParameter(value = "displayName", required = false) String displayName,
            @PayloadParameter(value = "domainChange", required = false) EdgePoolDomainChange domainChange,
            @PayloadParameter(value = "agentChange", required = false) EdgePoolAgentChange agentChange,
            @PayloadParameter(value = "bridgeSettingsVersion", required = true) String bridgeSettingsVersion,
            @PayloadParameter(value = "siteId", required = true) String siteId) {
        checkPermissions(user, siteId);
        long startTimeMillis = System.currentTimeMillis();
        boolean success = false;
        // Uses SLF4J placeholders, so null optional arguments are logged as "null" without extra
        // handling.
        m_logger.info("Received request to update pool: {}, with displayName {}, domainChange {}, agentChange {},bridgeSettingsVersion {}, siteId {}", poolId, displayName, domainChange, agentChange, bridgeSettingsVersion, siteId);

        // Created before the call but used only on the success path; the error path echoes the
        // caller's version.
        String newBridgeSettingsVersion = UUID.randomUUID().toString();

        // The optional change objects are flattened into nullable strings. A missing domainChange
        // leaves both domainId and change null, and agentChange contributes only its agentId.
        String domainId = null;
        String change = null;
        String agentId = null;
        if (domainChange != null) {
            domainId = domainChange.domainId;
            change = domainChange.change;
        }
        if (agentChange != null) {
            agentId = agentChange.agentId;
        }
        IEdgePoolChange poolChange;
        try {
            poolChange = m_poolService.updatePool(user, poolId, displayName, domainId, change, agentId);
            success = true;
        } catch (Throwable t) {
            m_logger.error("updateEdgePools failed with: ", t);
            // The log text says updateEdgePools, matching the timing line below.
            return new UpdateEdgePoolResultViewModel(null, new EdgePoolAdminErrorViewModel(t.getMessage()), bridgeSettingsVersion);
        } finally {
            long stopTimeMillis = System.currentTimeMillis();
            long duration = stopTimeMillis - startTimeMillis;
            m_logger.info("Call updateEdgePools " + (success ? "succeeded" : "failed") + " in " + duration + " milliseconds");
        }
        // Every field of the success view model is taken from the IEdgePoolChange the service
        // returned, apart from siteId, which comes from the request.
        return new UpdateEdgePoolResultViewModel(new EdgePoolChangesViewModel(poolChange.getPoolId(), poolChange.getDisplayName(), poolChange.getDomainChange(), poolChange.getAgentChange(), siteId), null, newBridgeSettingsVersion);
    }


    /**
     * Converts an id-to-agent map into view models keyed by agent id, resolving each owner's
     * friendly name for the calling user.
     */
    private Map<String, SiteAdminRemoteAgentViewModel> getSiteAdminRemoteAgentListViewModel(IAuthenticatedUser authUser, Map<String, IRemoteAgent> remoteAgents) {
        List<IRemoteAgent> agents = new ArrayList<>(remoteAgents.values());
        // The list may contain the same owner id several times when one user owns several agents.
        List<Integer> ownerIds = agents.stream().map((agent) -> agent.getOwnerId()).collect(Collectors.toList());
        // Owners for all agents are fetched in a single batch call. That call is made inside a
        // lambda passed to CheckedExceptionHandler.wrapUserVisibilityException.
        Map<Integer, IUser> ownerIdToUsersMap = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIdsMap(authUser, ownerIds));
        Map<String, SiteAdminRemoteAgentViewModel> remoteAgentViewModelMap = new HashMap<>();

        for(IRemoteAgent agent : agents) {
            int ownerId = agent.getOwnerId();
            IUser ownerUser = ownerIdToUsersMap.get(ownerId);
            // True when the caller owns the agent or is a site or system admin. For callers that
            // passed checkPermissions, the admin part already holds, so this is true.
            boolean modifiable = (ownerId == authUser.getUserId()) || authUser.isSiteAdmin() || authUser.isSystemAdmin();
            // Relies on the batch lookup having returned a user for this owner id.
            String ownerFriendlyName = ownerUser.getSystemUser().getFriendlyName();
            // Keys and ids are decimal strings of the integer id, so agent 42 is stored under
            // "42". The sync time is formatted as ISO 8601.
            remoteAgentViewModelMap.put(Integer.toString(agent.getId()),  new SiteAdminRemoteAgentViewModel(
                    Integer.toString(agent.getId()),
                    agent.getName(),
                    Integer.toString(ownerId),
                    ownerFriendlyName,
                    agent.getDeviceId(),
                    TimeFormats.ISO8601.formatDate(agent.getSchedulesSyncedAt()),
                    agent.isPooled(),
                    modifiable,
                    agent.getExtractRefreshDatasourceCount(),
                    agent.isInServiceMode(),
                    agent.supportsLiveQuery(),
                    agent.getVersion(),
                    m_remoteAgentVersionUtils.remoteAgentNeedsUpgrade(agent.getVersion()),
                    agent.getPoolId()
            ));
        }
        // An empty input map yields an empty result map after a batch lookup with no ids.
        return remoteAgentViewModelMap;
    }

    /**
     * Allows only site or system admins, and only for the site in their own session.
     */
    private void checkPermissions(IAuthenticatedUser user, String siteId) {
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a site administrator can administrate edge pools.");
        }
        // The comparison is textual, so a user on site 7 passes with "7" but fails with "07" or "
        // 7".
        if(!Integer.toString(user.getSiteId()).equals(siteId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "A site administrator can only administrate edge pools on the site they are a part of.");
        }
    }
}
