/*
 * Connection detail for a server-hosted data connection. It passes a fixed connection type string
 * to the parent class and reads the id, name, password presence and last extract refresh from the
 * inherited connection. The id, name and password getters return null when no connection was
 * supplied. Certification details are passed in and returned unchanged.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;

import java.util.Date;

public class TableauServerConnectionDetailViewModel extends DatasourceConnectionDetailViewModel
{
    /**
     * The type label given to the parent constructor.
     */
    private static final String CONNECTION_TYPE = "tableauserver";
    private final CertificationDetailsViewModel m_certificationDetails;

    public TableauServerConnectionDetailViewModel(IUnifiedDataConnection dataConnection, CertificationDetailsViewModel certificationDetails)
    {
        super(dataConnection, CONNECTION_TYPE);
        m_certificationDetails = certificationDetails;
    }

    public String getId()
    {
        // The id is turned into a decimal string only when a connection exists.
        return m_unifiedDataConnection == null ? null : Integer.toString(m_unifiedDataConnection.getId());
    }

    public String getName()
    {
        return m_unifiedDataConnection == null ? null : m_unifiedDataConnection.getName();
    }

    /**
     * A boxed Boolean, so a missing connection is reported as null rather than false.
     */
    public Boolean getHasEmbeddedPassword()
    {
        return m_unifiedDataConnection == null ? null : m_unifiedDataConnection.hasPassword();
    }

    public CertificationDetailsViewModel getCertificationDetails()
    {
        return m_certificationDetails;
    }

    /**
     * The connection's extract update time is reported as the last refresh; with no connection,
     * null is handed to the formatter.
     */
    public String getLastRefreshedAt()
    {
        Date lastRefreshedAt = m_unifiedDataConnection == null ? null : m_unifiedDataConnection.getExtractsUpdatedAt();
        return TimeFormats.ISO8601.formatDate(lastRefreshedAt);
    }
}
