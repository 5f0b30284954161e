/*
 * Service contract for remote agents and the data sources they refresh. Every method except
 * fromThrift takes an IAuthenticatedUser first, and data source and agent ids are passed as
 * strings. It covers refresh schedules, refresh mode, agent assignment and reservation, on-demand
 * extract refresh, agent listing and updates, and the notification setting for a client that is
 * not running. Schedules can be removed by recurrence, by definition string, or all at once.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.content.ExtractRefreshType;
import com.elverel.domain.content.datasources.DatasourceRefreshMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.remoteagents.RemoteAgent;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface IRemoteAgentService {

    List<IDatasourceRemoteRefreshSchedule> getDatasourceRemoteRefreshSchedules(IAuthenticatedUser authenticatedUser, String datasourceId);

    IDatasourceRemoteRefreshProperties getDatasourceRefreshProperties(IAuthenticatedUser authenticatedUser, String datasourceId);

    List<IDatasourceRemoteRefreshProperties> getRemoteAgentDatasources(final IAuthenticatedUser authenticatedUser, final String remoteAgentId,
            final String timeZoneId);

    void addNewDatasourceRefreshSchedule(IAuthenticatedUser authenticatedUser, String datasourceId, IScheduleRecurrence newScheduleRecurrence,
            ExtractRefreshType refreshType);

    /**
     * removeSchedule is a plain string, while the existing and new schedules each arrive as a
     * recurrence plus a refresh type, so both the old values and the new values are passed in one
     * call.
     */
    void updateDatasourceRefreshSchedule(IAuthenticatedUser authenticatedUser, String datasourceId, String removeSchedule, IScheduleRecurrence newScheduleRecurrence,
            IScheduleRecurrence existingScheduleRecurrence, ExtractRefreshType existingRefreshType, ExtractRefreshType refreshType);

    void updateDatasourceAgent(final IAuthenticatedUser authenticatedUser, final String datasourceId, final String agentName,
            final String newConnectedAgentId);

    /**
     * Returns an Optional, so callers must handle the case where no string comes back for the
     * given cluster node.
     */
    Optional<String> updateDatasourceAgentReservation(IAuthenticatedUser authenticatedUser, String datasourceId,
            String clusterNodeId);

    void updateDatasourceExpectedRefreshDuration(final IAuthenticatedUser authenticatedUser, final String datasourceId,
            final int expectedRefreshDuration);

    /**
     * Removal by recurrence objects; the next method removes by definition strings instead, and
     * the one after that removes every schedule of the data source.
     */
    void removeDatasourceRefreshSchedulesMatchingRecurrences(IAuthenticatedUser authenticatedUser, String datasourceId,
            Set<IScheduleRecurrence> recurrenceScheduleSet);

    void removeDatasourceRefreshSchedulesMatchingDefinitions(IAuthenticatedUser authenticatedUser, String datasourceId, Set<String> definitionSet);

    void removeDatasourceRefreshSchedules(final IAuthenticatedUser authenticatedUser, final String datasourceId);

    void updateDatasourceRefreshMode(IAuthenticatedUser authenticatedUser, String datasourceId, DatasourceRefreshMode datasourceRefreshMode);

    void removeRemoteAgent(IAuthenticatedUser authenticatedUser, String remoteAgentId);

    void completeWorkflow(IAuthenticatedUser authenticatedUser, String workflowId);

    void refreshDatasourceExtract(final IAuthenticatedUser authenticatedUser, final ExtractRefreshType refreshType, final String datasourceId);

    /**
     * There are three listing variants: this one with no options; one with a page number and a
     * flag to drop pooled agents; and a site-wide one with the same flag.
     */
    List<IRemoteAgent> getRemoteAgentList(final IAuthenticatedUser authenticatedUser);

    /**
     * page is a boxed Integer, so a caller can pass null.
     */
    List<IRemoteAgent> getRemoteAgentList(final IAuthenticatedUser authenticatedUser, final Integer page, final boolean excludePooledAgents);

    List<IRemoteAgent> getRemoteAgentListForSite(final IAuthenticatedUser authenticatedUser, final boolean excludePooledAgents);

    /**
     * Returns an Optional agent. The matching update method further down takes a connector name,
     * not an agent id.
     */
    Optional<IRemoteAgent> getDatasourceDirectlyAssignedRemoteQueryAgent(IAuthenticatedUser authenticatedUser, String datasourceId);

    boolean getNotificationForClientNotRunningEnabled(final IAuthenticatedUser authenticatedUser);

    void updateDatasourceDirectlyAssignedRemoteQueryAgent(
            final IAuthenticatedUser authenticatedUser,
            final String datasourceId,
            final String newRemoteQueryAgentConnectorName);

    /**
     * Applies a batch of RemoteAgentUpdate objects. Each one names a single agent, and its pooled
     * flag and pool id stay null unless they were set.
     */
    void updateRemoteAgents(final IAuthenticatedUser currentUser, final List<RemoteAgentUpdate> remoteAgentUpdates);

    void updateNotificationForClientNotRunningEnabled(final IAuthenticatedUser authenticatedUser, final boolean enable);

    void notifyAllowLiveQuerySettingChanged(IAuthenticatedUser authenticatedUser);

    /**
     * Converts a RemoteAgent from com.elverel.remoteagents into the IRemoteAgent view, and it is
     * the only method here that takes no user.
     */
    IRemoteAgent fromThrift(RemoteAgent arg);
}
