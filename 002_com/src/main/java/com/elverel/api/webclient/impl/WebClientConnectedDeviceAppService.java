/*
 * Serves web-client remote calls that list and delete a user's connected devices, merging
 * refresh-token devices and remote agents into one entry per device id. Listing first builds view
 * models from the refresh-token devices, then folds in each remote agent, either updating the
 * entry with the same device id or adding a new one. Listing and deleting both find agents through
 * getRemoteAgentsByDeviceId, which looks up the target user on the caller's site and yields an
 * empty map when no user is found. deleteUserRemoteAgents turns an owner id into a system user id
 * and hands off to deleteUserConnectedDevices.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.viewmodels.ConnectedDeviceListViewModel;
import com.elverel.api.webclient.viewmodels.ConnectedDeviceViewModel;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.IRefreshTokenDevice;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "coresvcsauth")
@WebClientApiMethodCollection
public class WebClientConnectedDeviceAppService
{
    /**
     * Timezone argument passed to every datasource lookup for a remote agent.
     */
    private static final String DEFAULT_TIMEZONE_GMT = "GMT";

    private final IUserService        m_userService;
    private final IAppConfig          m_app;
    private final ISiteService        m_siteService;
    private final IRemoteAgentService m_remoteAgentService;
    private final IRefreshTokenService m_refreshTokenService;

    @Autowired
    public WebClientConnectedDeviceAppService(final IUserService userService, final IAppConfig app,
            final ISiteService siteService, final IRemoteAgentService remoteAgentService,
            final IRefreshTokenService refreshTokenService)
    {
        m_userService = userService;
        m_app = app;
        m_siteService = siteService;
        m_remoteAgentService = remoteAgentService;
        m_refreshTokenService = refreshTokenService;

    }

    @Instrumented("api.webClient.getUserConnectedDevices")
    @RemotedMethod
    public ConnectedDeviceListViewModel getUserConnectedDevices(final IAuthenticatedUser user,
            @PayloadParameter("userId") final String systemUserId)
    {
        // The payload carries the id as a string, so it is converted to an int and then wrapped
        // without further checks.
        final SystemUserId targetSystemUserId = SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId));

        // 1. Add devices
        final List<IRefreshTokenDevice> deviceList = m_refreshTokenService.getAllDevicesByUser(user, targetSystemUserId);
        // Keyed by device id so that a remote agent on a device that also holds a refresh token
        // ends up as a single entry; if the token service returns the same id twice, the later
        // device replaces the earlier one.
        final Map<String, ConnectedDeviceViewModel> deviceModels = new HashMap<>();
        for (final IRefreshTokenDevice device : deviceList)
        {
            // Devices known only from refresh tokens carry null datasource counts and are flagged
            // as not being remote agents.
            deviceModels.put(device.getDeviceId(), new ConnectedDeviceViewModel(device.getDeviceId(),
                    device.getDeviceName(), device.getLastUsed(), null, null, false));
        }

        // 2. Add remote agents
        addRemoteAgentsToConnectedDevices(deviceModels, user, targetSystemUserId);

        // 3. Return the model
        return new ConnectedDeviceListViewModel(deviceModels.values());
    }

    /**
     * Mutates deviceModels in place; it must run after the token devices are added, or matching
     * agents would create new entries instead of updating existing ones.
     */
    private void addRemoteAgentsToConnectedDevices(final Map<String, ConnectedDeviceViewModel> deviceModels,
            final IAuthenticatedUser user, final SystemUserId systemUserId)
    {
        final Map<String, IRemoteAgent> agentMap = getRemoteAgentsByDeviceId(user, systemUserId);
        for (final IRemoteAgent agent : agentMap.values())
        {
            final Collection<?> datasources = m_remoteAgentService.getRemoteAgentDatasources(user,
                    agent.getName(), DEFAULT_TIMEZONE_GMT);
            // Both counts come from the size of the same datasource collection, so an agent with 3
            // datasources reports 3 synced and 3 connected.
            final int numExtracts = datasources.size();
            final int numDatasources = numExtracts; // same count as extracts
            // An existing entry keeps the name and last-used time from its refresh token; only the
            // counts and the remote-agent flag are set on it.
            if (deviceModels.containsKey(agent.getDeviceId()))
            {
                // append to existing model
                deviceModels.get(agent.getDeviceId()).setSyncedDatasourceCount(numExtracts);
                deviceModels.get(agent.getDeviceId()).setConnectedDatasourcesCount(numDatasources);
                deviceModels.get(agent.getDeviceId()).setIsRemoteAgent(true);
            }
            else
            {
                // create new model
                deviceModels.put(
                        agent.getDeviceId(),
                        new ConnectedDeviceViewModel(agent.getDeviceId(), agent.getName(),
                                agent.getSchedulesSyncedAt(), numExtracts, numDatasources, true));
            }
        }
    }

    private Map<String, IRemoteAgent> getRemoteAgentsByDeviceId(final IAuthenticatedUser user,
            final SystemUserId systemUserId)
    {
        // Looks up the target user within the caller's own site; a null result means the agent
        // lookup is skipped.
        final IUser targetSiteUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getSiteUser(user,
                user.getSiteId(), systemUserId));
        if (targetSiteUser != null)
        {
            final int targetSiteUserId = targetSiteUser.getId();
            final Collection<IRemoteAgent> agents = m_remoteAgentService.getRemoteAgentList(user, targetSiteUserId, true);
            // If two agents report the same device id, the one iterated later replaces the earlier
            // one.
            final Map<String, IRemoteAgent> agentMap = new HashMap<>(agents.size());
            for (final IRemoteAgent agent : agents)
            {
                agentMap.put(agent.getDeviceId(), agent);
            }
            return agentMap;
        }
        // With no resolved user, no agents are listed or removed by the callers.
        return Collections.emptyMap();
    }

    @Instrumented("api.webClient.deleteUserConnectedDevices")
    @RemotedMethod
    public void deleteUserConnectedDevices(final IAuthenticatedUser user,
            @PayloadParameter("userId") final Integer systemUserId,
            @PayloadParameter("deviceIds") final List<String> deviceIds)
    {
        // Agents are fetched once before the loop, so each device id is matched against the same
        // snapshot.
        final Map<String, IRemoteAgent> agentMap = getRemoteAgentsByDeviceId(user,
                SystemUserId.unsafeFromInt(systemUserId));
        for (final String deviceId : deviceIds)
        {
            try
            {
                // A device may exist only as a remote agent, so a missing refresh token is
                // tolerated and agent removal for that id still proceeds.
                m_refreshTokenService.deleteRefreshTokenDevice(user, SystemUserId.unsafeFromInt(systemUserId), deviceId);
            }
            catch (final NotFoundException e)
            {
                // valid state, ignore it
            }
            if (agentMap.containsKey(deviceId))
            {
                // Agents are removed by name, which is taken from the agent found under this
                // device id.
                m_remoteAgentService.removeRemoteAgent(user, agentMap.get(deviceId).getName());
            }
        }
    }

    /**
     * Removes connected devices and associated remote agents for a specific user
     * @param user The requesting user
     * @param ownerId Unique identifier for a user
     * @param deviceIds List of device identifiers
     */
    @Instrumented("api.webClient.deleteUserRemoteAgents")
    @RemotedMethod
    public void deleteUserRemoteAgents(final IAuthenticatedUser user, @PayloadParameter(value = "ownerId", required = true) final Integer ownerId, @PayloadParameter(value = "deviceIds", required = true) final List<String> deviceIds)
    {
        // The owner is looked up by user id rather than system user id; a null result is reported
        // as a missing site user.
        IUser ownerUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, ownerId));
        if(ownerUser == null)
        {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "Cannot find site user with ownerId: " +  ownerId);

        }
        // Converts the owner's system user id back to an int because deleteUserConnectedDevices
        // accepts the raw payload form.
        deleteUserConnectedDevices(user, ownerUser.getSystemUser().getSystemUserId().unsafeToInt(), deviceIds);
    }
}
