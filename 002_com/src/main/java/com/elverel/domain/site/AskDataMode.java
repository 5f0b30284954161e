package com.elverel.domain.site;

/**
 * A site's Ask Data setting. Stored by its string (sites.ask_data_mode), which is the constant
 * name.
 */
public enum AskDataMode {
    enabled_by_default,
    disabled_by_default,
    disabled_always;

    public String getString() {
        return name();
    }

    /** The mode named (case-insensitive), or null for null or an unknown name. */
    public static AskDataMode fromString(String name) {
        for (AskDataMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return null;
    }
}
