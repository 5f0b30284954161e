package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.common.CommonContentAttributes;

import java.util.Date;
import java.util.List;

/**
 * Defines the data that can be represented about published connections.
 */
public class PublishedConnectionViewModel extends CommonContentAttributes {

    private final PublishedConnectionConnectabilityDetailsViewModel  m_connectabilityDetails;
    /**
     * Summary form of a published connection. Owner and project appear only as ID strings, while
     * PublishedConnectionDetailsViewModel holds full view models for them.
     */
    private final String   m_id;
    private final String   m_luid;
    private final String   m_ownerId;
    private final String   m_projectId;
    /**
     * The usage counts and connect permission are nested view models stored as given, so either
     * may be null.
     */
    private final PublishedConnectionUsageInfoViewModel  m_usage;
    private final List<DataQualityIndicatorViewModel> m_dataQualityIndicatorViewModels;
    /**
     * JavaBeans naming maps isHasExtract() to the property hasExtract.
     */
    private final boolean  m_hasExtract;
    private final Date  m_extractsRefreshedAt;

    /**
     * Initializes a new instance of the PublishedConnectionViewModel class.
     */
    public PublishedConnectionViewModel(final Date updatedAt,
                                     final Date createdAt,
                                     final List<String> tags,
                                     final String name,
                                     final String description,
                                     final PublishedConnectionConnectabilityDetailsViewModel connectabilityDetails,
                                     final String id,
                                     final String luid,
                                     final String ownerId,
                                     final String projectId,
                                     final PublishedConnectionUsageInfoViewModel usage,
                                     final List<DataQualityIndicatorViewModel> dataQualityIndicators,
                                     final boolean hasExtract,
                                     final Date extractsRefreshedAt) {
        // The superclass takes createdAt before updatedAt, the reverse of this constructor's
        // parameter order. Both are Date, so swapped arguments still compile. These two are
        // formatted to ISO 8601 strings once.
        super(format(createdAt),format(updatedAt),name, tags , description);
        m_connectabilityDetails = connectabilityDetails;
        m_id = id;
        m_luid = luid;
        m_ownerId = ownerId;
        m_projectId = projectId;
        m_usage = usage;
        // The indicator list is kept by reference and is not copied.
        m_dataQualityIndicatorViewModels = dataQualityIndicators;
        m_hasExtract = hasExtract;
        // The extract refresh time stays a Date and is formatted on each call to
        // getExtractsRefreshedAt.
        m_extractsRefreshedAt = extractsRefreshedAt;
    }

    /**
     * Shared ISO 8601 formatting for the creation, update and extract refresh times.
     */
    private static String format(final Date source) {
        return TimeFormats.ISO8601.formatDate(source);
    }

    /**
     * Gets the connectabilityDetails details for an object.
     *
     * @return PublishedConnectionConnectabilityDetailsViewModel
     */
    public PublishedConnectionConnectabilityDetailsViewModel
                        getConnectabilityDetails() { return m_connectabilityDetails; }

    /**
     * Gets the ID for an object.
     *
     * @return String
     */
    public String getId() {
        return m_id;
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
     * Gets the OwnerID.
     *
     * @return String
     */
    public String getOwnerId() {
        return m_ownerId;
    }

    /**
     * Gets the ProjectID.
     *
     * @return String
     */
    public String getProjectId() {
        return m_projectId;
    }

    /**
     * Gets the usage for this object.
     *
     * @return PublishedConnectionUsageInfoViewModel
     */
    public PublishedConnectionUsageInfoViewModel getUsage() { return m_usage; }

    /**
     * Gets a list of dataQuality indicators for this object.
     *
     * @return List<DataQualityIndicatorViewModel>
     */
    public List<DataQualityIndicatorViewModel> getDataQualityIndicators() {
        return m_dataQualityIndicatorViewModels;
    }

    /**
     * Gets a value indicating whether if this object has extract.
     * @return True if this object has extract; false otherwise.
     */
    public boolean isHasExtract() {
        return m_hasExtract;
    }


    /**
     * Gets the last refresh time of the extracts.
     * @return the extractsRefreshedAt time associated to this extract.
     */
    public String getExtractsRefreshedAt() {
        return format(m_extractsRefreshedAt);
    }
}
