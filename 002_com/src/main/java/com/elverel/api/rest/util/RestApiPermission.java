package com.elverel.api.rest.util;

// Holds a capability and its mode in the form used by the REST API.
public class RestApiPermission {
    private final String m_capability;
    private final String m_mode;

    /**
     * The capability is kept in its toString form. The mode is always either "Allow" or "Deny".
     */
    public RestApiPermission(RestApiCapability capability, boolean isAllowed) {
        m_capability = capability.toString();
        m_mode = isAllowed ? "Allow" : "Deny";
    }

    public String getCapability() {
        return m_capability;
    }

    public String getMode() {
        return m_mode;
    }
}
