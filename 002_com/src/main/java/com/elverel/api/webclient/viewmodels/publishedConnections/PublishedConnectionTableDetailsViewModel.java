package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.common.CommonContentAttributes;

import java.util.Date;
import java.util.List;

/**
 * Presents detailed information about a publishedConnection table.
 */
public class PublishedConnectionTableDetailsViewModel extends CommonContentAttributes {

    /**
     * Detail form of one table in a published connection. It holds full owner and project view
     * models, its columns and the ID of the connection it belongs to.
     */
    private final String  m_luid;
    private final String  m_id;
    private final boolean  m_isFavorite;
    private final UserViewModel  m_owner;
    private final ProjectNameViewModel m_project;
    private final String  m_publishedConnectionId;
    /**
     * alias, schemaName and databaseName are plain strings stored as given, and nothing here
     * requires them to be set.
     */
    private final String m_alias;
    private final String m_schemaName;
    private final String m_databaseName;
    private final List<PublishedConnectionColumnViewModel> m_columns;
    private final List<DataQualityIndicatorViewModel> m_dataQualityIndicatorViewModels;
    private final boolean  m_hasDataPolicy;
    /**
     * JavaBeans naming maps isHasExtract() to the property hasExtract, and isHasDataPolicy() to
     * hasDataPolicy.
     */
    private final boolean  m_hasExtract;
    private final Date  m_extractsRefreshedAt;

    /**
     * Initializes a new instance of the PublishedConnectionTableDetailsViewModel class.
     */
    public PublishedConnectionTableDetailsViewModel(final Date updatedAt,
                                                final Date createdAt,
                                                final List<String> tags,
                                                final boolean isFavorite,
                                                final String name,
                                                final String description,
                                                final String id,
                                                final String luid,
                                                final ProjectNameViewModel project,
                                                final UserViewModel owner,
                                                final String publishedConnectionId,
                                                final String alias,
                                                final String schemaName,
                                                final String databaseName,
                                                final List<PublishedConnectionColumnViewModel> columns,
                                                final List<DataQualityIndicatorViewModel> dataQualityIndicators,
                                                final boolean hasDataPolicy,
                                                final boolean hasExtract,
                                                final Date extractsRefreshedAt) {
        // The superclass takes createdAt before updatedAt, opposite to this constructor's order.
        // Both are Date, so swapped arguments still compile. These two dates are formatted to ISO
        // 8601 strings once, at construction.
        super(format(createdAt), format(updatedAt), name, tags, description);
        m_luid = luid;
        m_id = id;
        m_owner = owner;
        m_project = project;
        m_publishedConnectionId = publishedConnectionId;
        m_alias = alias;
        m_schemaName = schemaName;
        m_databaseName = databaseName;
        m_isFavorite = isFavorite;
        // The columns and indicator lists are kept by reference and are not copied.
        m_columns = columns;
        m_dataQualityIndicatorViewModels = dataQualityIndicators;
        m_hasDataPolicy = hasDataPolicy;
        m_hasExtract = hasExtract;
        // The extract refresh time stays a Date and is formatted again on every call to
        // getExtractsRefreshedAt.
        m_extractsRefreshedAt = extractsRefreshedAt;
    }

    /**
     * Same ISO 8601 formatting as the other published connection view models.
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
     * Gets the LUID of the associated table.
     * @return The LUID of the associated table.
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
     * Gets the owner of the associated table.
     * @return The owner of the associated table.
     */
    public UserViewModel getOwner() {
        return m_owner;
    }

    /**
     * Gets the project to which the associated table belongs.
     * @return the project to which the associated table belongs.
     */
    public ProjectNameViewModel getProject() {
        return m_project;
    }

    /**
     * Gets the published connection Id to which this table belongs.
     * @return The published connection Id to which this table belongs.
     */
    public String getPublishedConnectionId() {
        return m_publishedConnectionId;
    }

    /**
     * Gets the schema name of the associated table.
     * @return The schema name of the associated table.
     */
    public String getSchemaName() {
        return m_schemaName;
    }

    /**
     * Gets the database name of the associated table.
     * @return The database name of the associated table.
     */
    public String getDatabaseName() {
        return m_databaseName;
    }

    /**
     * Gets the columns of this table.
     * @return The columns of this table.
     */
    public List<PublishedConnectionColumnViewModel> getColumns() {
        return m_columns;
    }

    public List<DataQualityIndicatorViewModel> getDataQualityIndicators() {
        return m_dataQualityIndicatorViewModels;
    }

    /**
     * Gets a value indicating whether the associated table is a favorite.
     * @return True if the associated table is a favorite; false otherwise.
     */
    public boolean isFavorite() {
        return m_isFavorite;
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
