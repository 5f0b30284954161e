/*
 * Builds a flat snapshot of a remote agent that is fixed at construction. Its ids become strings,
 * its schedule sync time becomes ISO 8601 text, and its time zone id becomes a display name
 * through WebClientAppUtils.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.online.remoteagents.IRemoteAgent;

import java.util.Collection;

public class RemoteRefreshAgentViewModel {
    public final String id;
    public final String name;
    public final String ownerId;
    public final Collection<IdNameViewModel> content;
    public final String schedulesSyncedAt;
    public final String remoteAgentTimeZone;

    public RemoteRefreshAgentViewModel(IRemoteAgent domainAgent, Collection<IdNameViewModel> content) {
        id = Integer.toString(domainAgent.getId());
        name = domainAgent.getName();
        ownerId = Integer.toString(domainAgent.getOwnerId());
        this.content = content;
        // A null sync time stays null instead of being formatted, so the client gets no timestamp
        // in that case.
        schedulesSyncedAt = domainAgent.getSchedulesSyncedAt() == null ? null :
                TimeFormats.ISO8601.formatDate(domainAgent.getSchedulesSyncedAt());
        remoteAgentTimeZone = WebClientAppUtils.getTimeZoneDisplayNameForId(domainAgent.getTimeZoneId());
    }
}
