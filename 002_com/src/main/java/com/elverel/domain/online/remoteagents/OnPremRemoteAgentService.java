/*
 * Fills the IRemoteAgentService contract with empty answers, so callers get a service that neither
 * stores nor reports any remote agent state. Every list query returns an empty immutable list,
 * every Optional query returns empty, and the notification flag reads false. Every update, add,
 * remove, complete or refresh call has an empty body and throws nothing. The one method with real
 * behaviour, fromThrift, wraps a Thrift RemoteAgent in the domain RemoteAgent adapter. No fields
 * are held, so calls share no state and may come in any order.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.content.ExtractRefreshType;
import com.elverel.domain.content.datasources.DatasourceRefreshMode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class OnPremRemoteAgentService implements IRemoteAgentService {

    /**
     * Collections.emptyList returns a shared immutable list, so a caller that tries to add to the
     * result gets UnsupportedOperationException.
     */
    public List<IDatasourceRemoteRefreshSchedule> getDatasourceRemoteRefreshSchedules(IAuthenticatedUser user, String datasourceUri) {
        return Collections.emptyList();
    }

    /**
     * Unlike the list and Optional methods, this one returns null rather than an empty value, so
     * callers must null-check the result.
     */
    public IDatasourceRemoteRefreshProperties getDatasourceRefreshProperties(IAuthenticatedUser user, String datasourceUri) {
        return null;
    }

    public List<IDatasourceRemoteRefreshProperties> getRemoteAgentDatasources(IAuthenticatedUser user, String remoteAgentName, String timeZoneId) {
        return Collections.emptyList();
    }

    /**
     * Accepts the change and discards it; a later read still reports nothing for the datasource.
     */
    public void updateDatasourceRefreshMode(IAuthenticatedUser user, String datasourceUri, DatasourceRefreshMode mode) {

    }

    public void updateDatasourceAgent(IAuthenticatedUser user, String datasourceUri, String remoteAgentName, String workflowId) {

    }

    /**
     * The empty result comes back whatever reservation id is passed, as nothing is recorded.
     */
    public Optional<String> updateDatasourceAgentReservation(IAuthenticatedUser user, String datasourceUri, String remoteAgentReservationId) {
        return Optional.empty();
    }

    public void updateDatasourceExpectedRefreshDuration(IAuthenticatedUser user, String datasourceUri, int expectedRefreshDuration) {

    }

    public void addNewDatasourceRefreshSchedule(IAuthenticatedUser user, String datasourceUri, IScheduleRecurrence scheduleRecurrence, ExtractRefreshType refreshType) {

    }

    public void updateDatasourceRefreshSchedule(IAuthenticatedUser user, String datasourceUri, String initialScheduleDefinition,
                                                IScheduleRecurrence initialScheduleRecurrence, IScheduleRecurrence updatedScheduleRecurrence, ExtractRefreshType initialRefreshType, ExtractRefreshType updatedRefreshType) {

    }

    public void removeDatasourceRefreshSchedulesMatchingDefinitions(IAuthenticatedUser user, String datasourceUri, Set<String> scheduleDefinitionsToRemove) {

    }

    public void removeDatasourceRefreshSchedulesMatchingRecurrences(IAuthenticatedUser user, String datasourceUri, Set<IScheduleRecurrence> scheduleRecurrencesToRemove) {

    }

    public void removeDatasourceRefreshSchedules(IAuthenticatedUser user, String datasourceUri) {

    }

    public List<IRemoteAgent> getRemoteAgentList(IAuthenticatedUser user) {
        return Collections.emptyList();
    }

    /**
     * Ignores the owner filter and the count flag; the answer is empty whatever they hold.
     */
    public List<IRemoteAgent> getRemoteAgentList(IAuthenticatedUser user, Integer ownerUserId, boolean includeDatasourceCount) {
        return Collections.emptyList();
    }

    public void removeRemoteAgent(IAuthenticatedUser user, String remoteAgentName) {

    }

    public void completeWorkflow(IAuthenticatedUser user, String workflowId) {

    }

    public void refreshDatasourceExtract(IAuthenticatedUser user, ExtractRefreshType refreshType, String datasourceUri) {

    }

    @Override
    public List<IRemoteAgent> getRemoteAgentListForSite(IAuthenticatedUser user, boolean includeConnectionStatus) {
        return Collections.emptyList();
    }

    public Optional<IRemoteAgent> getDatasourceDirectlyAssignedRemoteQueryAgent(IAuthenticatedUser user, String datasourceUri) {
        return Optional.empty();
    }

    /**
     * Reports the client-not-running notification as disabled. The matching update method below
     * keeps it that way by discarding the new value.
     */
    public boolean getNotificationForClientNotRunningEnabled(IAuthenticatedUser user) {
        return false;
    }

    public void updateDatasourceDirectlyAssignedRemoteQueryAgent(IAuthenticatedUser user, String datasourceUri, String remoteAgentName) {

    }

    @Override
    public void updateRemoteAgents(IAuthenticatedUser user, List<RemoteAgentUpdate> agentUpdates) {

    }

    public void updateNotificationForClientNotRunningEnabled(IAuthenticatedUser user, boolean notificationForClientNotRunningEnabled) {

    }

    @Override
    public void notifyAllowLiveQuerySettingChanged(IAuthenticatedUser user) {}

    /**
     * Builds a fresh adapter on each call with no null check. A null Thrift agent yields an
     * adapter whose getters throw NullPointerException when used.
     */
    public IRemoteAgent fromThrift(com.elverel.remoteagents.RemoteAgent thriftRemoteAgent) {
        return new RemoteAgent(thriftRemoteAgent);
    }
}
