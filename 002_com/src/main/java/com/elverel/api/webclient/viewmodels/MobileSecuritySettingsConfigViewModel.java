/*
 * Carries one platform's part of a security setting, a severity level plus an arbitrary JSON
 * value, and Jackson builds it from the "severity" and "value" properties.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class MobileSecuritySettingsConfigViewModel {
    /**
     * Jackson matches enum constants by name, so JSON must use these lowercase strings, such as
     * "warn".
     */
    public enum SeverityLevel { critical, error, warn, info }

    /**
     * Kept as a raw JsonNode so a value of any JSON shape passes through unparsed.
     */
    JsonNode m_value;
    SeverityLevel m_severity;

    @JsonCreator
    public MobileSecuritySettingsConfigViewModel(@JsonProperty("severity") SeverityLevel severity, @JsonProperty("value") JsonNode value) {
        m_severity = severity;
        m_value = value;
    }

    public SeverityLevel getSeverity() {
        return m_severity;
    }

    public JsonNode getValue() {
        return m_value;
    }
}
