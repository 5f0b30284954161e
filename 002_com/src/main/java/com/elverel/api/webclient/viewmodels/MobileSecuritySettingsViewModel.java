/*
 * Represents one security setting as exchanged in JSON: a key, an enabled flag, and separate
 * configurations for iOS and Android. Jackson creates it only through the annotated constructor,
 * which maps the hyphenated "ios-config" and "android-config" properties onto the platform fields.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MobileSecuritySettingsViewModel {
    /**
     * Because "enabled" is a primitive boolean, Jackson sets it to false when the property is
     * absent by default, while an absent platform config arrives as null.
     */
    @JsonCreator
    public MobileSecuritySettingsViewModel(
            @JsonProperty("key") String key,
            @JsonProperty("enabled") boolean enabled,
            @JsonProperty("ios-config")MobileSecuritySettingsConfigViewModel iosConfig,
            @JsonProperty("android-config")MobileSecuritySettingsConfigViewModel androidConfig) {
        m_key = key;
        m_enabled = enabled;
        m_iosConfig = iosConfig;
        m_androidConfig = androidConfig;
    }

    public String getKey() {
        return m_key;
    }

    public boolean getEnabled() {
        return m_enabled;
    }

    public MobileSecuritySettingsConfigViewModel getIosConfig() {
        return m_iosConfig;
    }

    public MobileSecuritySettingsConfigViewModel getAndroidConfig() {
        return m_androidConfig;
    }

    private String m_key;
    private boolean m_enabled;
    private MobileSecuritySettingsConfigViewModel m_iosConfig;
    private MobileSecuritySettingsConfigViewModel m_androidConfig;
}
