/*
 * Holds a map of configuration view models keyed by string, which Jackson writes out as one plain
 * JSON object.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public class MobileSecuritySettingsClientViewModel {
    @JsonValue
    public Map<String, MobileSecuritySettingsConfigViewModel> getConfigs() {
        return m_settings;
    }

    private Map<String, MobileSecuritySettingsConfigViewModel> m_settings = new HashMap<>();
}
