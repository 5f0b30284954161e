package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.common.CommonContentAttributes;

import java.util.Date;
import java.util.List;

/**
 * Defines the data that can be represented  for an published connection table.
 */
public class PublishedConnectionTableViewModel extends CommonContentAttributes {

    private final String m_luid;
    private final String m_id;
    /**
     * Owner and project are kept only as ID strings here. PublishedConnectionTableListViewModel
     * carries the users and projects for the page next to these tables.
     */
    private final String m_ownerId;
    private final String m_projectId;
    private final String  m_publishedConnectionId;
    private final String m_alias;
    private final String m_schemaName;
    /**
     * alias, schemaName and databaseName are stored as given, with no null checks.
     */
    private final String m_databaseName;
    private final List<DataQualityIndicatorViewModel> m_dataQualityIndicatorViewModels;
    private final boolean  m_hasDataPolicy;
    /**
     * JavaBeans naming maps isHasExtract() to the property hasExtract, and isHasDataPolicy() to
     * hasDataPolicy.
     */
    private final boolean  m_hasExtract;
    private final Date  m_extractsRefreshedAt;

    /**
     * Initializes a new instance of PublishedConnectionTableViewModel.
     */
    public PublishedConnectionTableViewModel(final Date updatedAt,
                                            final Date createdAt,
                                            final List<String> tags,
                                            final String name,
                                            final String description,
                                            final String luid,
                                            final String id,
                                            final String ownerId,
                                            final String projectId,
                                            final String publishedConnectionId,
                                            final String alias,
                                            final String schemaName,
                                            final String databaseName,
                                            final List<DataQualityIndicatorViewModel> dataQualityIndicators,
                                            final boolean hasDataPolicy,
                                            final boolean hasExtract,
                                            final Date extractsRefreshedAt) {
        // The superclass takes createdAt before updatedAt, the reverse of this constructor's
        // order. Both are Date, so a swap compiles unnoticed. These two are formatted to ISO 8601
        // strings once, here.
        super(format(createdAt), format(updatedAt), name, tags, description);
        m_luid = luid;
        m_id = id;
        m_ownerId = ownerId;
        m_projectId = projectId;
        m_publishedConnectionId = publishedConnectionId;
        m_alias = alias;
        m_schemaName = schemaName;
        m_databaseName = databaseName;
        m_dataQualityIndicatorViewModels = dataQualityIndicators;
        m_hasDataPolicy = hasDataPolicy;
        m_hasExtract = hasExtract;
        // The extract refresh time is kept as a Date and formatted only when
        // getExtractsRefreshedAt is called.
        m_extractsRefreshedAt = extractsRefreshedAt;
    }

    /**
     * Shared ISO 8601 formatting for the creation, update and extract refresh times.
     */
    private static String format(final Date source) {
        return TimeFormats.ISO8601.formatDate(source);
    }

    /**
     * Gets the ID of the associated table.
     * @return The ID of the associated table.
     */
    public String getId() {
        return m_id;
    }

    /**
     * Gets the owner ID of the associated table.
     * @return The ownerID of the associated table.
     */
    public String getOwnerId() {
        return m_ownerId;
    }

    /**
     * Gets the project ID of the associated table.
     * @return The projectID of the associated table.
     */
    public String getProjectId() {
        return m_projectId;
    }

    /**
     * Gets the published connection Id to which this table belongs.
     * @return The published connection Id to which this table belongs.
     */
    public String getPublishedConnectionId() {
        return m_publishedConnectionId;
    }

    /**
     * Gets the LUID.
     *
     * @return String
     */
    public String getLuid() {
        return m_luid;
    }

    /**
     * Gets the alias of the associated table.
     * @return The alias of the associated table.
     */
    public String getAlias() {
        return m_alias;
    }

    /**
     * Gets the schema of the associated table.
     * @return The schema of the associated table.
     */
    public String getSchemaName() {
        return m_schemaName;
    }

    /**
     * Gets the database of the associated table.
     * @return The database of the associated table.
     */
    public String getDatabaseName() {
        return m_databaseName;
    }

    public List<DataQualityIndicatorViewModel> getDataQualityIndicators() {
        return m_dataQualityIndicatorViewModels;
    }

    /**
     * Gets a value indicating whether the associated table has data policy.
     * @return True if the associated table has data policy; false otherwise.
     */
    public boolean isHasDataPolicy() {
        return m_hasDataPolicy;
    }

    /**
     * Gets a value indicating whether the associated table has an extract.
     * @return True if the associated table has an extract; false otherwise.
     */
    public boolean isHasExtract() {
        return m_hasExtract;
    }

    /**
     * Gets the last updated time of an extract.
     * @return The last updated time of an extract, in ISO 8601 format.
     */
    public String getExtractsRefreshedAt() {
        return format(m_extractsRefreshedAt);
    }
}
