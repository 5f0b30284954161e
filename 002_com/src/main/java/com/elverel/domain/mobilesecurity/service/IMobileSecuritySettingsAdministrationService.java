/*
 * Administrative operations that save and list security settings, either server-wide or for one
 * site, using the domain SecuritySetting type.
 */
package com.elverel.domain.mobilesecurity.service;

import com.elverel.domain.mobilesecurity.SecuritySetting;

public interface IMobileSecuritySettingsAdministrationService {

    void setServerSettings(Iterable<SecuritySetting> settings);

    Iterable<SecuritySetting> getAllServerSettings();

    void setSiteSettings(Integer siteId, Iterable<SecuritySetting> settings);

    Iterable<SecuritySetting> getAllSiteSettings(Integer siteId);

}
