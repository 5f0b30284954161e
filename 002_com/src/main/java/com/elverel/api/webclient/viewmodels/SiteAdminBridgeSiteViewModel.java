/*
 * Builds a site's id and bridge settings once, at construction, from an ISite plus the remote
 * agent settings passed in.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.site.ISite;

/**
 * A ViewModel for a Site's Site Admin Bridge
 */
public final class SiteAdminBridgeSiteViewModel {
    private final String m_id;
    private final SiteAdminBridgeSettingsViewModel m_siteAdminBridgeSettings;

    public SiteAdminBridgeSiteViewModel(ISite site,  RemoteAgentSiteAdminSettingsViewModel remoteAgentSiteAdminSettingsViewModel) {
        // The numeric id is exposed as a string, e.g. 42 becomes "42".
        m_id = Integer.toString(site.getId());

        // The site's live query sync flag becomes remoteQueryingEnabled.
        m_siteAdminBridgeSettings = new SiteAdminBridgeSettingsViewModel(
                site.getAllowLiveQuerySync(),
                remoteAgentSiteAdminSettingsViewModel);
    }

    public String getId() {
        return m_id;
    }

    public SiteAdminBridgeSettingsViewModel getSiteAdminBridgeSettings() {
        return m_siteAdminBridgeSettings;
    }
}
