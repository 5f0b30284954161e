/*
 * Carries the site admin settings for remote agents, namely the agent list and a flag for
 * notifications when the client is not running. Jackson can build it from JSON.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteAgentSiteAdminSettingsViewModel {

    public final List<SiteAdminRemoteAgentViewModel> agents;
    public final boolean notificationForClientNotRunningEnabled;

    /**
     * Jackson calls this constructor with the named JSON properties and ignores unknown ones
     * because of the class annotation; with default settings, a missing flag becomes false.
     */
    @JsonCreator
    public RemoteAgentSiteAdminSettingsViewModel(@JsonProperty("agents") List<SiteAdminRemoteAgentViewModel> agents,
                                                 @JsonProperty("notificationForClientNotRunningEnabled") boolean notificationForClientNotRunningEnabled
    ) {
        this.agents = agents;
        this.notificationForClientNotRunningEnabled = notificationForClientNotRunningEnabled;
    }
}
