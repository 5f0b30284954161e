package com.elverel.api.clientxml;

/**
 * The kinds of client that call the client XML API.
 */
public enum ClientType {
    DESKTOP,
    TABCMD,
    MOBILE;

    /**
     * Parses a client_type request value, ignoring case. A value that names no client type is
     * taken as DESKTOP, the same default the request resolver uses.
     */
    public static ClientType fromString(String value) {
        if (value != null) {
            for (ClientType type : values()) {
                if (type.name().equalsIgnoreCase(value.trim())) {
                    return type;
                }
            }
        }
        return DESKTOP;
    }
}
