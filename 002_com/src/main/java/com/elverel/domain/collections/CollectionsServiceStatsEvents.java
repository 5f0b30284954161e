/*
 * Enumerates collections service stat events, each carrying a fixed error label that getError
 * returns.
 */
package com.elverel.domain.collections;

public enum CollectionsServiceStatsEvents {
    SERVICE_DISCOVERY_CANT_FIND_COLLECTIONS("ServiceDiscoveryCannotFindCollections");

    private String m_error;

    CollectionsServiceStatsEvents(String error) {
        m_error = error;
    }

    public String getError() {
        return m_error;
    }
}
