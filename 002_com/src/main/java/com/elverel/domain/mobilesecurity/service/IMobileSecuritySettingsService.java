/*
 * Domain service that saves server or site settings and returns them as maps keyed by setting key.
 */
package com.elverel.domain.mobilesecurity.service;

import com.elverel.domain.mobilesecurity.SecuritySetting;

import java.util.Map;

public interface IMobileSecuritySettingsService {
    void persistServerSettings(Iterable<SecuritySetting> settings);

    Map<String, SecuritySetting> getForServer();

    void persistSiteSettings(Integer siteId, Iterable<SecuritySetting> settings);

    Map<String, SecuritySetting> getForSite(Integer siteId);
}
