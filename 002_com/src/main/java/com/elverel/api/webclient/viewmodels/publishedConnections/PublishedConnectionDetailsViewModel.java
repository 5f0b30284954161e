package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.common.CommonContentAttributes;

import java.util.Date;
import java.util.List;

/**
 * Presents detailed information about a publishedConnection.
 */
public class PublishedConnectionDetailsViewModel extends CommonContentAttributes {

    /**
     * Detail form of a published connection. It holds full owner and project view models and its
     * tables, where PublishedConnectionViewModel keeps only owner and project ID strings.
     */
    private final String   m_id;
    private final String   m_luid;
    private final boolean  m_isFavorite;
    private final UserViewModel  m_owner;
    private final ProjectNameViewModel m_project;
    private List<PublishedConnectionTableViewModel> m_tables;
    private final List<DataQualityIndicatorViewModel> m_dataQualityIndicatorViewModels;
    private final boolean  m_hasDataPolicy;
    /**
     * JavaBeans naming maps isHasExtract() to the property hasExtract, and isHasDataPolicy() to
     * hasDataPolicy. Renaming those methods changes the property names.
     */
    private final boolean  m_hasExtract;
    private final Date  m_extractsRefreshedAt;

    /**
     * Initializes a new instance of the PublishedConnectionDetailsViewModel class.
     */
    public PublishedConnectionDetailsViewModel(final Date updatedAt,
                                                final Date createdAt,
                                                final List<String> tags,
                                                final boolean isFavorite,
                                                final String name,
                                                final String description,
                                                final String id,
                                                final String luid,
                                                final ProjectNameViewModel project,
                                                final UserViewModel owner,
                                                final List<PublishedConnectionTableViewModel> tables,
                                                final List<DataQualityIndicatorViewModel> dataQualityIndicators,
                                                final boolean hasDataPolicy,
                                                final boolean hasExtract,
                                                final Date extractsRefreshedAt) {
        // The superclass takes createdAt before updatedAt, the reverse of this constructor's
        // parameter order. Both are Date, so a swapped call still compiles. These two dates are
        // turned into ISO 8601 strings once, here.
        super(format(createdAt), format(updatedAt), name, tags, description);
        m_id = id;
        m_luid = luid;
        m_owner = owner;
        m_project = project;
        // The tables and indicator lists are kept by reference, so later changes the caller makes
        // to them show through this object.
        m_tables = tables;
        m_dataQualityIndicatorViewModels = dataQualityIndicators;
        m_isFavorite = isFavorite;
        m_hasDataPolicy = hasDataPolicy;
        m_hasExtract = hasExtract;
        // Unlike the creation and update times, the extract refresh time stays a Date and is
        // formatted each time getExtractsRefreshedAt is called.
        m_extractsRefreshedAt = extractsRefreshedAt;
    }

    /**
     * Shared ISO 8601 formatting for the creation, update and extract refresh times.
     */
    private static String format(final Date source) {
        return TimeFormats.ISO8601.formatDate(source);
    }

    /**
     * Gets the ID of the associated published connection.
     * @return The ID of the associated published connection.
     */
    public String getId() {
        return m_id;
    }

    /**
     * Gets the LUID of the associated published connection.
     * @return The LUID of the associated published connection.
     */
    public String getLuid() {
        return m_luid;
    }

    /**
     * Gets the owner of the associated published connection.
     * @return The owner of the associated published connection.
     */
    public UserViewModel getOwner() {
        return m_owner;
    }

    /**
     * Gets the project to which the associated published connection belongs.
     * @return the project to which the associated published connection belongs.
     */
    public ProjectNameViewModel getProject() {
        return m_project;
    }

    /**
     * Gets the tables of the associated published connection.
     * @return The tables of the associated published connection.
     */
    public List<PublishedConnectionTableViewModel> getTables() {
        return m_tables;
    }

    /**
     * Gets the data quality indicators of the associated published connection.
     * @return The data quality indicators of the associated published connection.
     */
    public List<DataQualityIndicatorViewModel> getDataQualityIndicators() {
        return m_dataQualityIndicatorViewModels;
    }

    /**
     * Gets a value indicating whether the associated published connection is a favorite.
     * @return True if the associated published connection is a favorite; false otherwise.
     */
    public boolean isFavorite() {
        return m_isFavorite;
    }

    /**
     * Gets a value indicating whether the associated published connection has data policy.
     * @return True if the associated published connection has data policy; false otherwise.
     */
    public boolean isHasDataPolicy() {
        return m_hasDataPolicy;
    }

    /**
     * Gets a value indicating whether the associated published connection has an extract.
     * @return True if the associated published connection has an extract; false otherwise.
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
