/*
 * Presents a unified data connection to the web client by reading it on each getter call. The
 * getters expose its name, database class, count of connected workbooks, extract encryption state,
 * and whether it has refreshable or encryptable extracts. Only the last extract refresh time is
 * converted, into ISO 8601 text.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionState;

import java.util.Date;

public class PublishedDatasourceViewModel {

    // ***********************************
    // member data
    // ***********************************
    private IUnifiedDataConnection m_unifiedDataConnection;

    // ***********************************
    // constructor
    // ***********************************
    public PublishedDatasourceViewModel(IUnifiedDataConnection unifiedDataConnection) {
        // The connection is stored without a null check, and every getter dereferences it.
        m_unifiedDataConnection = unifiedDataConnection;
    }

    /**
     * Returns null when the connection reports no refresh time, and ISO 8601 text otherwise,
     * because formatting is done only after the null check.
     */
    public String getLastRefreshedAt() {
        Date lastRefreshedAt = m_unifiedDataConnection.getExtractsRefreshedAt();
        return (lastRefreshedAt != null) ? TimeFormats.ISO8601.formatDate(lastRefreshedAt) : null;
    }

    /**
     * This reflects hasRefreshableExtract, so it counts refreshable extracts only.
     */
    public boolean getHasExtracts() {
        return m_unifiedDataConnection.hasRefreshableExtract();
    }

    public String getName() {
        return m_unifiedDataConnection.getName();
    }

    public boolean getHasEncryptableExtracts() {
        return m_unifiedDataConnection.hasEncryptableExtracts();
    }

    public ExtractEncryptionState getExtractEncryptionState() {
        return m_unifiedDataConnection.getExtractEncryptionState();
    }

    public Long getConnectedWorkbooksCount() {
        return m_unifiedDataConnection.getConnectedWorkbooksCount();
    }

    public String getDBClass() {
        return m_unifiedDataConnection.getDBClass();
    }
}
