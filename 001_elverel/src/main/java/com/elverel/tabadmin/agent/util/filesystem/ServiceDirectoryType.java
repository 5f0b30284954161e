package com.elverel.tabadmin.agent.util.filesystem;

/**
 * Service directories that permissions target; property tokens must match these names exactly.
 */
public enum ServiceDirectoryType {

    APP,
    CACHE,
    CONFIGURATION,
    CRASH_DUMP,
    DATA,
    LOG,
    TEMP

}
