/*
 * Presents one database for the web client. Most getters read live from the wrapped database.
 * Contact, certifier, both data quality lists, the controlled-permissions flag, GraphQL id and
 * container id are instead supplied by the caller. The deprecated certification getters derive
 * their answers from the certification indicator list, while the deprecated warning flags read the
 * database directly rather than the warning list.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.IDatabase;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class DatabaseViewModel {
    private final IDatabase m_database;
    private final UserViewModel m_contact;
    private final List<DataQualityIndicatorViewModel> m_dataQualityWarning;
    private final List<DataQualityIndicatorViewModel> m_dataQualityCertifications;
    private final UserViewModel m_certifier;
    private final boolean m_controlledPermissionsEnabled;
    private final String m_graphQLId;
    private final Long m_containerId;

    /**
     * The certification list must be non-null because the certification getters stream over it;
     * containerId is boxed and may be null.
     */
    public DatabaseViewModel(
            IDatabase database,
            UserViewModel contact,
            List<DataQualityIndicatorViewModel> dataQualityWarning,
            List<DataQualityIndicatorViewModel> dataQualityCertifications,
            UserViewModel certifier,
            boolean controlledPermissionsEnabled,
            String graphQLId,
            Long containerId) {
        m_database = database;
        m_contact = contact;
        m_dataQualityWarning = dataQualityWarning;
        m_dataQualityCertifications = dataQualityCertifications;
        m_certifier = certifier;
        m_controlledPermissionsEnabled = controlledPermissionsEnabled;
        m_graphQLId = graphQLId;
        m_containerId = containerId;
    }

    public String getName() {
        return m_database.getName();
    }

    public String getLuid() {
        return m_database.getLuid();
    }

    public String getConnectionType() {
        return m_database.getConnectionType();
    }

    /**
     * Formats the stored timestamp with the shared ISO 8601 formatter, as getUpdatedAt below does.
     */
    public String getCreatedAt() {
        return TimeFormats.ISO8601.formatDate(m_database.getCreatedAt());
    }

    public String getUpdatedAt() {
        return TimeFormats.ISO8601.formatDate(m_database.getUpdatedAt());
    }

    public IDatabase.DatabaseType getDbType() {
        return m_database.getDbType();
    }

    public String getHostName() {
        return m_database.getHostName();
    }

    @Deprecated
    public boolean getIsCertified() {
        // True when at least one certification indicator is active; an empty list gives false.
        return m_dataQualityCertifications.stream().anyMatch(DataQualityIndicatorViewModel::getIsActive);
    }

    public boolean getIsEmbedded() {
        return m_database.getIsEmbedded();
    }

    public boolean getIsGroupedParent() {
        return m_database.getIsGroupedParent();
    }

    public String getConnectorUrl() {
        return m_database.getConnectorUrl();
    }

    public String getDescription() {
        return m_database.getDescription();
    }

    public String getFilePath() {
        return m_database.getFilePath();
    }

    public Collection<String> getTags() {
        return m_database.getTags();
    }

    public int getId() {
        return m_database.getId();
    }

    public int getSiteId() {
        return m_database.getSiteId();
    }

    /**
     * Always the DATABASE content type, independent of the wrapped record.
     */
    public ContentType getType() {
        return ContentType.DATABASE;
    }

    public String getSiteLuid() {
        return m_database.getSiteLuid();
    }

    public String getSyncToken() {
        return m_database.getSyncToken();
    }

    public UserViewModel getContact() {
        return m_contact;
    }

    @Deprecated
    public String getCertificationNote() {
        // Takes the message of an active certification that has one, skipping null messages.
        // findAny gives no ordering guarantee, so with several candidates the chosen note is not
        // fixed. Returns null when no active certification carries a message.
        return m_dataQualityCertifications.stream()
            .filter(DataQualityIndicatorViewModel::getIsActive)
            .map(DataQualityIndicatorViewModel::getMessage)
            .filter(Objects::nonNull)
            .findAny()
            .orElse(null);
    }

    @Deprecated
    public UserViewModel getCertifier() {
        // Comes from the constructor, not from the certification list, so it can disagree with
        // getIsCertified.
        return m_certifier;
    }

    public boolean isControlledPermissionsEnabled() {
        return m_controlledPermissionsEnabled;
    }

    public List<DataQualityIndicatorViewModel> getDataQualityWarning() {
        return m_dataQualityWarning;
    }

    public List<DataQualityIndicatorViewModel> getDataQualityCertifications() {
        return m_dataQualityCertifications;
    }

    public String getGraphQLId() {
        return m_graphQLId;
    }

    public int getDownstreamDataSourceCount() {
        return m_database.getDownstreamDataSourceCount();
    }

    public int getDownstreamWorkbookCount() {
        return m_database.getDownstreamWorkbookCount();
    }

    /**
     * Boxed, so a null container id passes through unchanged.
     */
    public Long getContainerId() {
        return m_containerId;
    }

    /**
     * Boolean representing if the database has an active data quality warning.
     */
    @Deprecated
    public boolean getHasActiveDataQualityWarning() {
        // Reads the database's own flag, not m_dataQualityWarning, so the answer can differ from
        // that list.
        return m_database.getHasActiveDataQualityWarning();
    }
    
    /**
     * Boolean representing if the database has a severe data quality warning.
     */
    @Deprecated
    public boolean getHasSevereDataQualityWarning() {
        // Likewise read from the database rather than from the severity of the listed warnings.
        return m_database.getHasSevereDataQualityWarning();
    }
}
