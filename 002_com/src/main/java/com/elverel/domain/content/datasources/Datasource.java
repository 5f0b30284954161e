package com.elverel.domain.content.datasources;

import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.content.CertifierDetails;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.user.auth.EncryptedAttribute;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

@SuppressFBWarnings(value = "NP_NULL_PARAM_DEREF")
@SuppressWarnings({ "PMD.ExcessiveClassLength" })
public class Datasource implements IDatasource, IContentItemWithProjectId {

    // Never null: every constructor rejects a null entity, so getters can use it without a check.
    private final com.elverel.domain.content.datasources.entity.Datasource m_entity;

    private final String m_datasourceType;

    // Stored and returned as the same reference, not a copy. It may be null if null was passed in.
    private final Set<String> m_tags;

    private final boolean m_hasAlert;

    private final Date m_alertCreatedAt;

    // Retrieving alerts and knowing if the datasource has an alert are different things.
    private final boolean m_retrievedAlerts;

    /**
     * Constructs the Datasource domain object given the datasource entity and alert.
     *
     * @param entity
     *            the source entity.
     * @param datasourceType
     *            the datasource type.
     * @param tags
     *            the datasource tags.
     * @param alert
     *            the alert or null if the datasource could not be retrieved or does not have an alert registered.
     * @param retrievedAlerts
     *            true if retrieving alerts was attempted, false otherwise.
     */
    public Datasource(final com.elverel.domain.content.datasources.entity.Datasource entity, final String datasourceType, final Set<String> tags, final AlertData.Alert alert, boolean retrievedAlerts) {

        // Every getter dereferences the entity, so a null entity is rejected here rather than
        // failing later in some unrelated accessor.
        if (entity == null) {
            throw new UnsupportedOperationException("entity parameter must not be null!");
        }

        m_entity = entity;

        m_datasourceType = datasourceType;

        m_tags = tags;
        m_retrievedAlerts = retrievedAlerts;

        // Only the alert's failure timestamp is kept. A null alert means "no alert", but that only
        // holds when retrievedAlerts is true.
        if (alert != null) {
            m_alertCreatedAt = alert.failureTimestampInternal;
            m_hasAlert = true;
        } else {
            m_alertCreatedAt = null;
            m_hasAlert = false;
        }

    }

    /**
     * Constructs the Datasource domain object given the datasource entity and tags. Alerts are marked as not
     * retrieved.
     *
     * @param entity
     *            the source entity.
     * @param tags
     *            the datasource tags.
     */
    public Datasource(final com.elverel.domain.content.datasources.entity.Datasource entity, final Set<String> tags) {

        if (entity == null) {
            throw new UnsupportedOperationException("entity parameter must not be null!");
        }

        m_entity = entity;

        // Here the type defaults to the entity's DB class, while the first constructor takes it as
        // given.
        m_datasourceType = entity.getDbClass();

        m_tags = tags;
        // Alerts are marked as not retrieved, so hasAlert and getAlertCreatedAt throw on objects
        // built this way.
        m_retrievedAlerts = false;
        m_alertCreatedAt = null;
        m_hasAlert = false;

    }

    /**
     * Constructs the Datasource domain object given the datasource entity, taking the tags from the entity.
     *
     * @param entity
     *            the source entity.
     */
    public Datasource(final com.elverel.domain.content.datasources.entity.Datasource entity) {
        // The null guard lets a null entity reach the two-argument constructor's exception,
        // instead of failing on getTagNames.
        this(entity, entity == null ? null : entity.getTagNames());
    }

    // <editor-fold defaultstate="collapsed" desc="- IDatasource Interface -">

    @Override
    public int getId() {
        return m_entity.getId();
    }

    // <editor-fold defaultstate="collapsed" desc="- IAlembicSearchable Interface -">

    @Override
    @SuppressWarnings("unused")
    public ContentType getType() {
        return ContentType.DATASOURCE;
    }

    @Override
    public int getOwnerId() {
        return m_entity.getOwnerId();
    }

    @Override
    public int getModifiedByUserId() {
        return m_entity.getModifiedByUserId();
    }

    public Integer getParentProjectId() {
        return m_entity.getProjectId();
    }

    public Integer getParentProjectIdLegacy() {
        return m_entity.getProjectId();
    }

    // </editor-fold>
    @Override
    public String getName() {
        return m_entity.getName();
    }

    @Override
    public Long getSize() {
        return m_entity.getSize();
    }

    public String getDatasourceType() {
        return m_datasourceType;
    }

    @Override
    public Date getCreatedAt() {
        return m_entity.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_entity.getUpdatedAt();
    }

    @Override
    public String getRepositoryUrl() {
        return m_entity.getRepositoryUrl();
    }

    @Override
    public String getRevision() {
        return m_entity.getRevision();
    }

    @Override
    public int getSiteId() {
        return m_entity.getSiteId();
    }

    @Override
    public boolean isConnectable() {
        return m_entity.getConnectable();
    }

    @Override
    public boolean isHierarchical() {
        return m_entity.getIsHierarchical();
    }

    @Override
    public Collection<String> getTags() {
        return m_tags;
    }

    /**
     * Gets the DB class
     * 
     * @return dbclass
     */
    public String getDBClass() {
        return m_entity.getDbClass();
    }

    @Override
    public String getLuid() {
        return m_entity.getLuid();
    }

    @Override
    public boolean hasRefreshableExtract() {
        return m_entity.getRefreshableExtracts();
    }

    public Boolean getRefreshableExtracts() {
        return m_entity.getRefreshableExtracts();
    }

    public Boolean getIncrementableExtracts() {
        return m_entity.getIncrementableExtracts();
    }

    @Override
    public boolean hasEncryptableExtracts() {
        // This reads the same entity flag as hasDataEngineExtracts. A null flag counts as false.
        return Boolean.TRUE.equals(m_entity.getDataEngineExtracts());
    }

    @Override
    public boolean hasDataEngineExtracts() {
        return Boolean.TRUE.equals(m_entity.getDataEngineExtracts());
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState() {
        return ExtractEncryptionState.fromValue(m_entity.getExtractEncryptionState());
    }

    public boolean getEncryptExtracts() {
        return getExtractEncryptionState().isEncryptedAfterJobs();
    }

    public ExtractStorageFormat getExtractStorageFormat() {
        return ExtractStorageFormat.fromDbValue(m_entity.getExtractStorageFormat());
    }

    @Override
    public boolean isExtractCreationPending() {
        Integer extractCreationPending = m_entity.getExtractCreationPending();
        // Null and zero both mean no creation is pending. Any other value means pending.
        return extractCreationPending != null && (extractCreationPending != 0);
    }

    /**
     * Indicates if this datasource has a pending job that will change the extracts encryption mode or not.
     *
     * @return true if the datasource has a pending encryption job in progress; false otherwise
     */
    public boolean hasPendingExtractEncryptionJob() {
        return getExtractEncryptionState().isPendingState();
    }

    @Override
    public boolean hasAlert() {
        // Throwing keeps "no alert" apart from "alerts never looked up". Returning false here
        // would hide that difference.
        if (!m_retrievedAlerts) {
            throw new UnsupportedOperationException("Alerts haven't been retrieved!");
        }
        return m_hasAlert;
    }

    /**
     * Returns the date on which the alert for this data source was created.
     *
     * @return the date if there's an open alert for this data source, null otherwise.
     */
    @Override
    public Date getAlertCreatedAt() {
        if (!m_retrievedAlerts) {
            throw new UnsupportedOperationException("Alerts haven't been retrieved!");
        }
        return m_alertCreatedAt;
    }

    @Override
    public Date getExtractsRefreshedAt() {
        return m_entity.getExtractsRefreshedAt();
    }

    @Override
    public Date getExtractsIncrementedAt() {
        return m_entity.getExtractsIncrementedAt();
    }

    public Date getLastPublishedAt() {
        return m_entity.getLastPublishedAt();
    }

    @Override
    public String getDescription() {
        return m_entity.getDescription();
    }

    @Override
    public boolean getIsCertified() {
        // A null certified flag counts as not certified.
        return Boolean.TRUE.equals(m_entity.isCertified());
    }

    @Override
    public Integer getCertifierUserId() {
        return m_entity.getCertifierUserId();
    }

    @Override
    public String getCertifierDisplayName() {
        // Null when the parsed certifier details are empty or carry no display name.
        return m_entity.getCertifierDetailsParsed().map(CertifierDetails::getDisplayName).orElse(null);
    }

    @Override
    public String getCertificationNote() {
        return m_entity.getCertificationNote();
    }

    @Override
    public Date getExtractsUpdatedAt() {
        // Null when the extracts are not refreshable. Otherwise it is the later of the refresh and
        // increment times: refreshed at 5 and incremented at 8 gives 8. With neither time set, the
        // creation time is used, which may itself be null.
        Date updatedAt = null;
        if (!Boolean.FALSE.equals(m_entity.getRefreshableExtracts())) {
            Date createdAt = m_entity.getCreatedAt();
            Date extractsRefreshedAt = m_entity.getExtractsRefreshedAt();
            Date extractsIncrementedAt = m_entity.getExtractsIncrementedAt();

            // Without a refreshed or incremented date, the creation date is used.
            if (extractsRefreshedAt == null && extractsIncrementedAt == null) {
                updatedAt = createdAt;
            } else if (extractsRefreshedAt == null) {
                updatedAt = extractsIncrementedAt;
            } else if (extractsIncrementedAt == null) {
                updatedAt = extractsRefreshedAt;
            } else {
                // before() is strict, so on equal times the refresh date is returned.
                updatedAt = extractsRefreshedAt.before(extractsIncrementedAt) ? extractsIncrementedAt : extractsRefreshedAt;
            }
        }
        return updatedAt;
    }

    /**
     * Gets the latest of the extracts' update date and the last published date.
     *
     * @return the latest date, or null if the extracts are not refreshable.
     */
    public Date getExtractsLatestRefreshOrPublishedAt() {
        Date latestRefreshOrPublished = null;
        if (!Boolean.FALSE.equals(m_entity.getRefreshableExtracts())) {
            Date lastPublishedAt = m_entity.getLastPublishedAt();
            Date updatedAt = getExtractsUpdatedAt();

            // The extract date can be null when only the creation time was used and it is null.
            // The published date is then returned, which may also be null.
            if (updatedAt == null) {
                latestRefreshOrPublished = lastPublishedAt;
            } else if (lastPublishedAt == null) {
                latestRefreshOrPublished = updatedAt;
            } else {
                // Later of the two dates. On equal times the extract date is returned.
                latestRefreshOrPublished = updatedAt.before(lastPublishedAt) ? lastPublishedAt : updatedAt;
            }
        }
        return latestRefreshOrPublished;
    }

    @Override
    public boolean hasIncrementalExtract() {
        return m_entity.getIncrementableExtracts();
    }

    @Override
    public Integer getParentWorkbookId() {
        return m_entity.getParentWorkbookId();
    }

    @Override
    public boolean isUsingRemoteQueryAgent() {
        return Boolean.TRUE.equals(m_entity.isUsingRemoteQueryAgent());
    }

    @Override
    public EncryptedAttribute getEmbeddedAndAssetKey() {
        return m_entity.getEmbeddedAndAssetKey();
    }

    // <editor-fold defaultstate="collapsed" desc="- Archived Datasource Methods -">

    /**
     * {@inheritDoc}
     * 
     * <p>
     * <strong>The datasource entity does not keep track of the container assets are going to. This method returns
     * <code>null</code>.</strong>
     * </p>
     */
    public String getContainerName() {
        return null;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="- Solr Only Methods -">

    public String getServerName() {
        // The Solr-only and count methods below always throw NotImplementedException, an unchecked
        // exception, for this type.
        throw new NotImplementedException("getServerName is not implemented for a non-Solr type.");
    }

    public String getDatabaseName() {
        throw new NotImplementedException("getDatabaseName is not implemented for a non-Solr type.");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="- Not Implemented Methods -">

    @Override
    public boolean isPublished() {
        // A datasource counts as published only when it has no parent workbook.
        return m_entity.getParentWorkbookId() == null;
    }

    public boolean connectsToPublished() {
        // Case-insensitive match against the DB class. A null DB class gives false because the
        // literal is the receiver.
        return "sqlproxy".equalsIgnoreCase(getDBClass());
    }

    public long getConnectedWorkbooksCount() {
        throw new NotImplementedException("getConnectedWorkbooksCount is not implemented for a non-Solr type.");
    }

    public long getFavoritesTotal() {
        throw new NotImplementedException("getFavoritesTotal is not implemented for a non-Solr type.");
    }

    public String getChecksum() {
        throw new NotImplementedException("getChecksum is not implemented for a non-Solr type.");
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="- File Store Methods -">

    @Override
    public String getDataId() {
        return m_entity.getDataId();
    }

    public String getHiddenName() {
        return m_entity.getHiddenName();
    }

    @Override
    public Long getRepositoryDataId() {
        return m_entity.getRepositoryDataId();
    }
    
    @Override
    public Long getRepositoryExtractDataId() {
        return m_entity.getRepositoryExtractDataId();
    }

    @Override
    public String getReducedDataId() {
        return m_entity.getReducedDataId();
    }

    public String getSeparatedDataId() {
        return m_entity.getSeparatedDataId();
    }

    public String getDocumentVersion() {
        return m_entity.getDocumentVersion();
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="- Structural / Entity Access Methods -">

    @Override
    public Object getStructuralObject() {
        // Exposes the backing entity itself, so callers can reach and change its state.
        return m_entity;
    }

    @Override
    public AskDataIndexing getAskDataIndexing() {
        return m_entity.getAskDataIndexing();
    }

    public boolean hasAskDataSupport() {
        return true;
    }

    public String getUri() {
        // For example, site 3 and id 42 give "sites/3/datasources/42".
        return "sites/" + this.getSiteId() + "/datasources/" + this.getId();
    }

    public ParentType getParentType() {
        return m_entity.getParentType();
    }

    @Override
    public boolean isEmbedded() {
        // Embedded is decided by the parent type, while isPublished uses the parent workbook id.
        // These are separate entity fields.
        return getParentType() != null;
    }

    @Override
    public String getTdsLuid() {
        return m_entity.getTdsLuid();
    }

    // </editor-fold>

    // </editor-fold>
}
