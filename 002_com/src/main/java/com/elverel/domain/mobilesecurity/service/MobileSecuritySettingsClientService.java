/*
 * Chooses the server-wide settings a mobile client should apply: every enabled setting that
 * carries a configuration for the requesting platform. Each call loads the full server map from
 * the settings service and filters it in memory. The platform test lives in hasSetting, which
 * treats every platform other than iOS as Android.
 */
package com.elverel.domain.mobilesecurity.service;

import com.elverel.domain.mobilesecurity.SecuritySetting;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MobileSecuritySettingsClientService implements IMobileSecuritySettingsClientService {
    @Autowired
    public MobileSecuritySettingsClientService(IMobileSecuritySettingsService settingService) {
        m_settingsService = settingService;
    }


    @Override
    public Iterable<SecuritySetting> getSettings(IAuthenticatedUser user, Integer siteId, OSPlatform platform) {
        // Builds a new list each time; for example, among three settings where one is disabled and
        // one lacks an Android config, an Android request returns just one.
        return m_settingsService.getForServer().values()
                .stream()
                .filter(s -> s.getEnabled() && hasSetting(s, platform))
                .collect(Collectors.toList());
    }


    /**
     * Any platform other than IOS, null included, is checked against the Android configuration.
     */
    boolean hasSetting(SecuritySetting s, OSPlatform platform) {
        if (OSPlatform.IOS == platform) {
            return s.getIos() != null;
        }

        return s.getAndroid() != null;

    }

    private final IMobileSecuritySettingsService m_settingsService;
}
