/*
 * Administrative facade that forwards each call unchanged to the injected settings service. Writes
 * pass the settings straight through, while reads take the keyed map that the service returns and
 * hand back only its values. Ordering of the returned settings therefore follows whatever map the
 * service builds, and nothing here sorts, filters or copies them.
 */
package com.elverel.domain.mobilesecurity.service;

import com.elverel.domain.mobilesecurity.SecuritySetting;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MobileSecuritySettingsAdministrationService implements IMobileSecuritySettingsAdministrationService {

    /**
     * Spring supplies the IMobileSecuritySettingsService bean through this constructor.
     */
    @Autowired
    public MobileSecuritySettingsAdministrationService(IMobileSecuritySettingsService settingService) {
        m_settingsService = settingService;
    }

    @Override
    public void setServerSettings(Iterable<SecuritySetting> settings) {
        m_settingsService.persistServerSettings(settings);
    }

    @Override
    public Iterable<SecuritySetting> getAllServerSettings() {
        // values() is a view backed by the returned map, so it reflects that map rather than a
        // snapshot.
        return m_settingsService.getForServer().values();
    }

    @Override
    public void setSiteSettings(Integer siteId, Iterable<SecuritySetting> settings) {
        m_settingsService.persistSiteSettings(siteId, settings);
    }

    @Override
    public Iterable<SecuritySetting> getAllSiteSettings(Integer siteId) {
        // An empty map for the site yields an empty iterable; the site id is passed on without any
        // check.
        return m_settingsService.getForSite(siteId).values();
    }

    private final IMobileSecuritySettingsService m_settingsService;
}
