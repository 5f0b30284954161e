/*
 * Immutable pair of the remote-querying flag and remote agent settings, which Jackson builds
 * through the annotated constructor and reads back through two getters; unknown JSON properties
 * are skipped rather than failing.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A ViewModel for just the Site Admin Bridge settings of a site
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SiteAdminBridgeSettingsViewModel {

    private final boolean m_remoteQueryingEnabled;
    private final RemoteAgentSiteAdminSettingsViewModel m_remoteAgentSettings;

    /**
     * Jackson passes the named JSON properties here; a missing remoteQueryingEnabled becomes false
     * and a missing remoteAgentSettings becomes null.
     */
    @JsonCreator
    public SiteAdminBridgeSettingsViewModel(
            @JsonProperty("remoteQueryingEnabled") boolean remoteQueryingEnabled,
            @JsonProperty("remoteAgentSettings") RemoteAgentSiteAdminSettingsViewModel remoteAgentSettings) {

        m_remoteQueryingEnabled = remoteQueryingEnabled;
        m_remoteAgentSettings = remoteAgentSettings;
    }

    public boolean isRemoteQueryingEnabled() {
        return m_remoteQueryingEnabled;
    }

    public RemoteAgentSiteAdminSettingsViewModel getRemoteAgentSettings() {
        return m_remoteAgentSettings;
    }

}
