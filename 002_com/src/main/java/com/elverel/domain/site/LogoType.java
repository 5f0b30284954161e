package com.elverel.domain.site;

/**
 * The site logos that can be customized.
 */
public enum LogoType {
    HEADER,
    COMPACT;

    /** The type named (case-insensitive), or null for null or an unknown name. */
    public static LogoType fromString(String name) {
        for (LogoType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
