package com.elverel.domain.content.publishing;

/**
 * The kind of client a publish request comes from, as named in publishing metrics.
 */
public enum PublishingClientType {
    DESKTOP("desktop"),
    TAB_CMD("tabcmd"),
    REST("rest"),
    WEB_AUTHORING("web_authoring"),
    BUNDLES("bundles"),
    REVERT("revert"),
    BACKGROUNDER("backgrounder"),
    STARTERS("starters"),
    SAMPLES("samples"),
    SYNC_CLIENT("sync_client"),
    COMMANDLINE_UTIITY("commandline_utility"),
    UNKNOWN("unknown");

    private final String m_name;

    PublishingClientType(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
