package com.elverel.domain.extracts;

/**
 * A site's extract encryption setting: extracts are never encrypted, encrypted when their owner
 * asks, or always encrypted. The value is what the site row stores; the API name is what the
 * REST and client APIs exchange.
 */
public enum ExtractEncryptionMode {
    DISABLED(0, "disabled"),
    ENABLED(1, "enabled"),
    ENFORCED(2, "enforced");

    private final int m_value;
    private final String m_apiName;

    ExtractEncryptionMode(int value, String apiName) {
        m_value = value;
        m_apiName = apiName;
    }

    public int getValue() {
        return m_value;
    }

    public String getApiName() {
        return m_apiName;
    }

    /**
     * @throws IllegalArgumentException for a value no mode has
     */
    public static ExtractEncryptionMode fromValue(int value) {
        for (ExtractEncryptionMode mode : values()) {
            if (mode.m_value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("unknown extract encryption mode value " + value);
    }

    /**
     * Matches the API name regardless of case.
     *
     * @throws IllegalArgumentException for a name no mode has
     */
    public static ExtractEncryptionMode fromApiName(String apiName) {
        for (ExtractEncryptionMode mode : values()) {
            if (mode.m_apiName.equalsIgnoreCase(apiName)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("unknown extract encryption mode " + apiName);
    }
}
