/*
 * Read-only view of one datasource stored in a Solr document, so a search result can stand in for
 * an IDatasource. Each getter reads its field from the wrapped SolrDocument on every call, and
 * nothing is cached. Some values are derived rather than read. Certification details appear only
 * when the certified flag is true, the parent workbook appears only for unpublished datasources,
 * and the URI is built from the site and datasource ids. Members with no indexed field throw
 * NotImplementedException. The parent type is always null, so the datasource always reports itself
 * as not embedded.
 */
package com.elverel.domain.solr.content.datasources;

import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.datasources.AskDataIndexing;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrDocument;

public class Datasource implements IDatasource, IContentItemWithProjectId {

    /**
     * The wrapped document is held as given, so any change to it shows through every getter.
     */
    private final SolrDocument m_document;

    public Datasource(SolrDocument document) {
        m_document = document;
    }

    @Override
    public int getId() {
        return UnifiedDatasourceDocumentFields.DATASOURCE_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getSiteId() {
        return UnifiedDatasourceDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public ContentType getType() {
        // The content type is fixed and not read from the document.
        return ContentType.DATASOURCE;
    }

    @Override
    public String getName() {
        return UnifiedDatasourceDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    public String getContainerName() {
      return UnifiedDatasourceDocumentFields.CONTAINER_NAME.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getOwnerId() {
        return UnifiedDatasourceDocumentFields.OWNER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public int getModifiedByUserId() {
        return UnifiedDatasourceDocumentFields.MODIFIED_BY_USER_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getCreatedAt() {
        return UnifiedDatasourceDocumentFields.DATASOURCE_CREATED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getUpdatedAt() {
        return UnifiedDatasourceDocumentFields.DATASOURCE_MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public Long getSize() {
        return UnifiedDatasourceDocumentFields.SIZE.getFieldValueFromDocument(m_document);
    }

    public Integer getParentProjectId() {
        return UnifiedDatasourceDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    @Override
    public Integer getParentProjectIdLegacy() {
        // Reads the same PROJECT_ID field as getParentProjectId.
        return UnifiedDatasourceDocumentFields.PROJECT_ID.getFieldValueFromDocument(m_document);
    }

    /**
     * Reads the same CONNECTION_TYPE field as getDBClass.
     */
    public String getDatasourceType() {
        return UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getRepositoryUrl() {
        return UnifiedDatasourceDocumentFields.REPOSITORY_URL.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getRevision() {
        return UnifiedDatasourceDocumentFields.REVISION.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean isConnectable() {
        return UnifiedDatasourceDocumentFields.IS_CONNECTABLE.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean isHierarchical() {
        return UnifiedDatasourceDocumentFields.IS_HIERARCHICAL.getFieldValueFromDocument(m_document);
    }

    @Override
    public Collection<String> getTags() {
        return UnifiedDatasourceDocumentFields.TAGS.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getLuid() {
        return UnifiedDatasourceDocumentFields.DATASOURCE_LUID.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean hasRefreshableExtract() {
        return UnifiedDatasourceDocumentFields.HAS_EXTRACTS.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean hasEncryptableExtracts() {
        // Boolean.TRUE.equals treats an absent or null field as false. The getters above instead
        // return their stored flag directly.
        return Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getFieldValueFromDocument(m_document));
    }

    public boolean hasDataEngineExtracts() {
        return Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.HAS_ENCRYPTABLE_EXTRACTS.getFieldValueFromDocument(m_document));
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState() {
        // The state is stored as an integer code and mapped back through
        // ExtractEncryptionState.fromValue.
        Integer value =
          UnifiedDatasourceDocumentFields.EXTRACT_ENCRYPTION_STATE.getFieldValueFromDocument(m_document);
        return ExtractEncryptionState.fromValue(value);
    }

    public boolean getEncryptExtracts() {
        // Derived from the stored encryption state; there is no separate field for this.
        return getExtractEncryptionState().isEncryptedAfterJobs();
    }

    public ExtractStorageFormat getExtractStorageFormat() {
        throw new NotImplementedException("getExtractStorageFormat is not implemented for a Solr type.");
    }

    @Override
    public boolean isExtractCreationPending() {
        Boolean extractCreationPending =
            UnifiedDatasourceDocumentFields.EXTRACT_CREATION_PENDING.getFieldValueFromDocument(m_document);
        // A missing flag counts as not pending.
        return null == extractCreationPending ? false : extractCreationPending;
    }

    public boolean hasPendingExtractEncryptionJob() {
        // Derived from the stored encryption state as well.
        return getExtractEncryptionState().isPendingState();
    }

    public boolean hasAlert() {
        // Returns true unless the stored alert dependence text exactly equals the name of the NONE
        // constant. The comparison is case-sensitive.
        return !UnifiedDatasourceDocumentFields.HAS_ALERT_DATASOURCE.getFieldValueFromDocument(m_document)
            .equals(IExtractRefreshAlertService.AlertDependenceType.NONE.toString());
    }

    public Date getAlertCreatedAt() {
        return UnifiedDatasourceDocumentFields.ALERT_CREATED_AT.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getExtractsRefreshedAt() {
        return UnifiedDatasourceDocumentFields.EXTRACT_REFRESHED_AT.getFieldValueFromDocument(m_document);
    }

    @Override
    public Date getExtractsIncrementedAt() {
        return UnifiedDatasourceDocumentFields.EXTRACT_INCREMENTED_AT.getFieldValueFromDocument(m_document);
    }

    public Date getLastPublishedAt() {
        // Reads the same DATASOURCE_MODIFIED_TIME field as getUpdatedAt.
        return UnifiedDatasourceDocumentFields.DATASOURCE_MODIFIED_TIME.getFieldValueFromDocument(m_document);
    }

    @Override
    public String getDescription() {
        return UnifiedDatasourceDocumentFields.DESCRIPTION.getFieldValueFromDocument(m_document);
    }

    @Override
    public boolean getIsCertified() {
        return Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.IS_CERTIFIED.getFieldValueFromDocument(m_document));
    }

    @Override
    public Integer getCertifierUserId() {
        // Certifier details are returned only for certified datasources. An uncertified one gives
        // null even if the document holds a value, and the same rule applies to the display name
        // and the note below.
        return getIsCertified() ? UnifiedDatasourceDocumentFields.CERTIFIER_USER_ID
            .getFieldValueFromDocument(m_document) : null;
    }

    @Override
    public String getCertifierDisplayName() {
        return getIsCertified() ? UnifiedDatasourceDocumentFields.CERTIFIER_DISPLAY_NAME
            .getFieldValueFromDocument(m_document) : null;
    }

    @Override
    public String getCertificationNote() {
        return getIsCertified() ? UnifiedDatasourceDocumentFields.CERTIFICATION_NOTE
            .getFieldValueFromDocument(m_document) : null;
    }

    @Override
    public Date getExtractsUpdatedAt() {
        return UnifiedDatasourceDocumentFields.EXTRACT_UPDATED_AT.getFieldValueFromDocument(m_document);
    }

    public Date getExtractsLatestRefreshOrPublishedAt() {
        throw new NotImplementedException(
            "getExtractsLatestRefreshOrPublishedAt is not implemented for a Solr type.");
    }

    @Override
    public boolean hasIncrementalExtract() {
        return UnifiedDatasourceDocumentFields.HAS_INCREMENTAL_EXTRACT.getFieldValueFromDocument(m_document);
    }

    public Boolean getRefreshableExtracts() {
        throw new NotImplementedException("getRefreshableExtracts is not implemented for a Solr type.");
    }

    public Boolean getIncrementableExtracts() {
        throw new NotImplementedException("getIncrementableExtracts is not implemented for a Solr type.");
    }

    @Override
    public String getDBClass() {
        return UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getFieldValueFromDocument(m_document);
    }

    public Integer getParentWorkbookId() {
        // Only an unpublished datasource reports a parent workbook, taken from PARENT_ID. A
        // published one returns null.
        if (!UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getFieldValueFromDocument(m_document)) {
            return UnifiedDatasourceDocumentFields.PARENT_ID.getFieldValueFromDocument(m_document);
        }

        return null;
    }

    @Override
    public boolean isUsingRemoteQueryAgent() {
        return UnifiedDatasourceDocumentFields.USING_REMOTE_QUERY_AGENT.getFieldValueFromDocument(m_document);
    }

    public EncryptedAttribute getEmbeddedAndAssetKey() {
        throw new NotImplementedException("getEmbeddedAndAssetKey is not implemented for a Solr type.");
    }

    public String getServerName() {
        return UnifiedDatasourceDocumentFields.DATABASE_SERVER.getFieldValueFromDocument(m_document);
    }

    public String getDatabaseName() {
        return UnifiedDatasourceDocumentFields.DATABASE_NAME.getFieldValueFromDocument(m_document);
    }

    public boolean isPublished() {
        return UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getFieldValueFromDocument(m_document);
    }

    public boolean connectsToPublished() {
        // A connection type of sqlproxy, in any letter case, counts as connecting to a published
        // datasource. A null DB class gives false, because equalsIgnoreCase returns false for
        // null.
        return "sqlproxy".equalsIgnoreCase(getDBClass());
    }

    public long getConnectedWorkbooksCount() {
        return UnifiedDatasourceDocumentFields.CONNECTED_WORKBOOKS_COUNT.getFieldValueFromDocument(m_document);
    }

    public long getFavoritesTotal() {
        return UnifiedDatasourceDocumentFields.FAVORITES_TOTAL.getFieldValueFromDocument(m_document);
    }

    public String getChecksum() {
        // The storage identifiers from here down have no field in the document, so each of them
        // throws.
        throw new NotImplementedException("getChecksum is not implemented for a Solr type.");
    }

    public String getDataId() {
        throw new NotImplementedException("getDataId is not implemented for a Solr type.");
    }

    public String getHiddenName() {
        throw new NotImplementedException("getHiddenName is not implemented for a Solr type.");
    }

    public Long getRepositoryDataId() {
        throw new NotImplementedException("getRepositoryDataId is not implemented for a Solr type.");
    }

    public Long getRepositoryExtractDataId() {
        throw new NotImplementedException("getRepositoryExtractDataId is not implemented for a Solr type.");
    }

    public String getReducedDataId() {
        throw new NotImplementedException("getReducedDataId is not implemented for a Solr type.");
    }

    public String getSeparatedDataId() {
        throw new NotImplementedException("getSeparatedDataId is not implemented for a Solr type.");
    }

    public String getDocumentVersion() {
        throw new NotImplementedException("getDocumentVersion is not implemented for a Solr type.");
    }

    public Object getStructuralObject() {
        throw new NotImplementedException("getStructuralObject is not implemented for a Solr type.");
    }

    public AskDataIndexing getAskDataIndexing() {
        throw new NotImplementedException("getAskDataIndexing is not implemented for a Solr type.");
    }

    public boolean hasAskDataSupport() {
        // Always false, and not read from the document.
        return false;
    }

    public String getUri() {
        // Built from the stored ids; for example, site 3 and datasource 42 give
        // sites/3/datasources/42.
        return "sites/" + getSiteId() + "/datasources/" + getId();
    }

    @Override
    public ParentType getParentType() {
        // No parent type is kept in the document, so null is returned.
        return null;
    }

    public boolean isEmbedded() {
        // Because getParentType returns null, this is false for every datasource built from a Solr
        // document.
        return getParentType() != null;
    }

    public String getTdsLuid() {
        return null;
    }

}
