/*
 * Holds the dates of the last extract refresh failure and the last success. The constructor stores
 * them without any null check, and the getters return the same Date objects.
 */
package com.elverel.domain.dataquality.metadata.models;

import java.util.Date;

public class ExtractRefreshFailureMetadata {

    private final Date m_lastFailure;
    private final Date m_lastSuccess;

    public ExtractRefreshFailureMetadata(Date lastFailure, Date lastSuccess) {
        m_lastFailure = lastFailure ;
        m_lastSuccess = lastSuccess ;
    }

    public Date getLastFailure() {
        return m_lastFailure;
    }

    public Date getLastSuccess() {
        return m_lastSuccess;
    }
}
