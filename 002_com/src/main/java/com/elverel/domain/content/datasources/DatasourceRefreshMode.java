package com.elverel.domain.content.datasources;

/**
 * Where the extracts of a datasource are refreshed: on the server or by a remote agent.
 */
public enum DatasourceRefreshMode {
    UNKNOWN,
    SERVER,
    REMOTE
}
