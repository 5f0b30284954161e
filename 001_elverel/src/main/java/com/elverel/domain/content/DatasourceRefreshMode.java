/*
 * Three refresh modes a datasource can have: UNKNOWN, SERVER or REMOTE.
 */
package com.elverel.domain.content;

public enum DatasourceRefreshMode {
    UNKNOWN,
    SERVER,
    REMOTE
}
