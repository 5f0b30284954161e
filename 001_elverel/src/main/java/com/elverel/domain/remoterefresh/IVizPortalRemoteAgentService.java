package com.elverel.domain.remoterefresh;

import com.elverel.domain.content.DatasourceRefreshMode;
import com.elverel.domain.content.ExtractRefreshType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * A method group that contains a wide variety of "remote refresh"-related domain operations meant for use by VizPortal.
 */
public interface IVizPortalRemoteAgentService {
    /**
     * Returns a list of schedules that are associated with the given datasource.
     * @param user The current user.
     * @param dataSourceId The LUID of the datasource whose schedules are to be returned.
     * @return a list of schedules that are associated with the given datasource
     */
    List<IDatasourceRemoteRefreshSchedule> getDatasourceRemoteRefreshSchedules(IAuthenticatedUser user, final String dataSourceId);

    /**
     * Returns the remote refresh properties of a given datasource.
     * @param user The current user.
     * @param uuid The LUID of the datasource whose properties are to be returned.
     * @return the datasource remote refresh properties for a given datasource
     */
    IDatasourceRemoteRefreshProperties getDatasourceRefreshProperties(IAuthenticatedUser user, final String uuid);

    /**
     * Returns the list of remote refresh datasources and their properties for a given remote agent.
     * @param user The current user.
     * @param remoteAgentId The LUID of the remote agent whose datasources are to be returned.
     * @param userFilter Optional filter.
     * @return A list of datasources with remote refresh properties for the given remote agent
     */
    List<IDatasourceRemoteRefreshProperties> getRemoteAgentDatasources(IAuthenticatedUser user, final String remoteAgentId, final String userFilter);

    /**
     * Updates the RefreshMode of the given datasource.
     * @param user The current user.
     * @param datasourceId The datasource's LUID.
     * @param refreshMode The new refresh mode to be used.
     */
    void updateDatasourceRefreshMode(final IAuthenticatedUser user, final String datasourceId, final DatasourceRefreshMode refreshMode);

    /**
     * Updates the Agent ID of the given datasource.
     * @param user The current user.
     * @param datasourceId The datasource's LUID.
     * @param remoteAgentId The new remote agent's LUID.
     */
    void updateDatasourceAgent(final IAuthenticatedUser user, final String datasourceId, final String remoteAgentId);

    /**
     * Adds a new schedule definition to the given datasource.
     * @param definition The definition of the schedule.
     * @param refreshType The type of refresh associated with this schedule.
     */
    void addNewDatasourceRefreshSchedule(IAuthenticatedUser user, final String datasourceId, final String definition, final ExtractRefreshType refreshType);

    /**
     * Updates the current schedules of the given datasource.
     * @param user The current user.
     * @param datasourceId The datasource's LUID.
     * @param schedules The new schedules of the datasource.
     */
    void updateDatasourceRefreshSchedules(IAuthenticatedUser user, final String datasourceId, final List<IDatasourceRemoteRefreshSchedule> schedules);

    /**
     * Returns a list of remote agents, optionally filtered to a particular site.
     */
    List<IRemoteAgent> getRemoteAgentList(IAuthenticatedUser user);
    /**
     * Overload that takes an explicit site. siteID is a boxed Integer, so callers can pass null.
     * How null is treated is left to the implementation.
     */
    List<IRemoteAgent> getRemoteAgentList(IAuthenticatedUser user, Integer siteID);

    /**
     * Removes a remote agent with the given id.
     * @param id The remote agent's LUID.
     */
    void removeRemoteAgent(IAuthenticatedUser user, final String id);
}
