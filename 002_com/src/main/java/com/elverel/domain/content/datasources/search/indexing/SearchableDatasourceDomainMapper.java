/*
 * Adapts a search-index datasource record to the domain datasource interface, so search results
 * can be handed to code that expects a full datasource. The single static map method returns an
 * anonymous adapter that keeps the record and reads it on each getter call instead of copying
 * values up front. Stored fields are passed through, boxed ids are narrowed to int, and timestamps
 * go through MapperUtil.convert. Fields the index lacks either return null or a fixed value, or
 * throw NotImplementedException, so callers can only use the supported getters.
 */
package com.elverel.domain.content.datasources.search.indexing;

import com.vallalor.voltron.types.ISearchableDatasource;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.AskDataIndexing;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

/**
 * Mapper for {@link ISearchableDatasource} to {@link IDatasource}.
 */
public class SearchableDatasourceDomainMapper {

    /**
     * The record is not checked, so a null datasource is accepted here, and each getter that reads
     * it would then throw NullPointerException. Each call returns a new adapter backed by the same
     * record.
     */
    public static IDatasource map(ISearchableDatasource datasource) {
        return new IDatasource() {

            @Override
            public int getId() {
                // intValue narrows the boxed id to int, and a null id throws NullPointerException;
                // getUri depends on this value as well.
                return datasource.getId().intValue();
            }

            @Override
            public int getSiteId() {
                return datasource.getSiteId().intValue();
            }

            @Override
            public Date getUpdatedAt() {
                // MapperUtil converts the index timestamp to a Date; getLastPublishedAt reads the
                // same modified time.
                return MapperUtil.convert(datasource.getModifiedTime());
            }

            @Override
            public String getDataId() {
                // Throws instead of returning null, so a caller that reaches this getter fails at
                // once and never goes on with a missing value.
                throw new NotImplementedException("getDataId is not implemented for a search type.");
            }

            public String getDatasourceType() {
                return null;
            }

            public String getDBClass() {
                // Null here means connectsToPublished, which compares this value with sqlproxy,
                // returns false for every mapped record.
                return null;
            }

            @Override
            public String getRepositoryUrl() {
                return datasource.getRepositoryUrl();
            }

            public Boolean getRefreshableExtracts() {
                throw new NotImplementedException("getRefreshableExtracts is not implemented for a search type.");
            }

            public Boolean getIncrementableExtracts() {
                throw new NotImplementedException("getIncrementableExtracts is not implemented for a search type.");
            }

            @Override
            public String getRevision() {
                return datasource.getRevision();
            }

            @Override
            public Long getSize() {
                return datasource.getSize();
            }

            @Override
            public boolean isConnectable() {
                return datasource.getIsConnectable();
            }

            @Override
            public boolean isHierarchical() {
                return datasource.getIsHierarchical();
            }

            @Override
            public String getDescription() {
                return datasource.getDescription();
            }

            @Override
            public boolean getIsCertified() {
                // Is certified is a Boolean that can be null.
                return Boolean.TRUE.equals(datasource.getIsCertified());
            }

            public Integer getParentProjectId() {
                // Throws for every mapped record, so no parent project id can be read through this
                // adapter.
                throw new NotImplementedException("getParentProjectId is being removed.");
            }

            @Override
            public boolean hasIncrementalExtract() {
                return datasource.getHasIncrementalExtract();
            }

            @Override
            public Integer getParentWorkbookId() {
                // A mapped record never reports a parent workbook.
                return null;
            }

            public long getConnectedWorkbooksCount() {
                return datasource.getConnectedWorkbooksCount();
            }

            public long getFavoritesTotal() {
                return datasource.getFavoritesTotal();
            }

            public String getHiddenName() {
                throw new NotImplementedException("getHiddenName is not implemented for a search type.");
            }

            @Override
            public Long getRepositoryDataId() {
                throw new NotImplementedException("getRepositoryDataId is not implemented for a search type.");
            }

            @Override
            public Long getRepositoryExtractDataId() {
                throw new NotImplementedException("getRepositoryExtractDataId is not implemented for a search type.");
            }

            public String getChecksum() {
                throw new NotImplementedException("getChecksum is not implemented for a search type.");
            }

            @Override
            public String getReducedDataId() {
                throw new NotImplementedException("getReducedDataId is not implemented for a search type.");
            }

            public String getSeparatedDataId() {
                throw new NotImplementedException("getSeparatedDataId is not implemented for a search type.");
            }

            public String getDocumentVersion() {
                throw new NotImplementedException("getDocumentVersion is not implemented for a search type.");
            }

            @Override
            public Object getStructuralObject() {
                throw new NotImplementedException("getStructuralObject is not implemented for a search type.");
            }

            @Override
            public boolean isUsingRemoteQueryAgent() {
                return datasource.getUsingRemoteQueryAgent();
            }

            @Override
            public EncryptedAttribute getEmbeddedAndAssetKey() {
                throw new NotImplementedException("getEmbeddedAndAssetKey is not implemented for a search type.");
            }

            public String getServerName() {
                return null;
            }

            public String getDatabaseName() {
                return null;
            }

            @Override
            public boolean isPublished() {
                return datasource.getIsPublished();
            }

            public boolean connectsToPublished() {
                // equalsIgnoreCase returns false for a null argument, so no exception comes from
                // the null class name.
                return "sqlproxy".equalsIgnoreCase(getDBClass());
            }

            @Override
            public String getCertificationNote() {
                // The note is returned only while getIsCertified is true; an uncertified or
                // null-certified record gives null even if a note is stored.
                return getIsCertified() ? datasource.getCertificationNote() : null;
            }

            @Override
            public Integer getCertifierUserId() {
                // The certifier id is read only when the record is certified, so an uncertified
                // record's missing id is never unboxed; a certified record with a null id throws
                // NullPointerException here.
                return getIsCertified() ? Integer.valueOf(datasource.getCertifierUserId().intValue()) : null;
            }

            @Override
            public String getCertifierDisplayName() {
                return getIsCertified() ? datasource.getCertifierDisplayName() : null;
            }

            @Override
            public AskDataIndexing getAskDataIndexing() {
                throw new NotImplementedException("getAskDataIndexing is not implemented for a search type.");
            }

            public boolean hasAskDataSupport() {
                // Always false for a mapped record, and getAskDataIndexing throws.
                return false;
            }

            public String getUri() {
                // Built from the narrowed ids; for example, site 3 and datasource 42 give
                // sites/3/datasources/42.
                return "sites/" + getSiteId() + "/datasources/" + getId();
            }

            @Override
            public Collection<String> getTags() {
                return datasource.getTags();
            }

            @Override
            public boolean hasRefreshableExtract() {
                // Taken from the record's has-extracts flag.
                return datasource.getHasExtracts();
            }

            @Override
            public boolean hasEncryptableExtracts() {
                // hasEncryptableExtracts is a boolean but can be null.
                return Boolean.TRUE.equals(datasource.getHasEncryptableExtracts());
            }

            @Override
            public ExtractEncryptionState getExtractEncryptionState() {
                // Both hasPendingExtractEncryptionJob and getEncryptExtracts call methods on this
                // converted state.
                return MapperUtil.convertToExtractEncryptionState(datasource.getExtractEncryptionState());
            }

            public boolean hasPendingExtractEncryptionJob() {
                return getExtractEncryptionState().isPendingState();
            }

            public boolean getEncryptExtracts() {
                return getExtractEncryptionState().isEncryptedAfterJobs();
            }

            public ExtractStorageFormat getExtractStorageFormat() {
                throw new NotImplementedException("getExtractStorageFormat is not implemented for a search type.");
            }

            @Override
            public boolean isExtractCreationPending() {
                Boolean extractCreationPending = datasource.getExtractCreationPending();
                // A null flag counts as not pending; the explicit check avoids unboxing null,
                // which would throw NullPointerException.
                return extractCreationPending == null ? false : extractCreationPending;
            }

            @Override
            public boolean hasDataEngineExtracts() {
                // Reads the same encryptable-extracts flag as hasEncryptableExtracts, with null
                // counted as false.
                return Boolean.TRUE.equals(datasource.getHasEncryptableExtracts());
            }

            @Override
            public boolean hasAlert() {
                // The alert dependence is stored as a string, and any value other than the name of
                // AlertDependenceType.NONE counts as an alert. A null value throws
                // NullPointerException, because equals is called on it.
                return !datasource.getHasAlert().equals(IExtractRefreshAlertService.AlertDependenceType.NONE.toString());
            }

            @Override
            public Date getAlertCreatedAt() {
                // Each extract timestamp below is converted separately through MapperUtil.convert,
                // from its own field of the record.
                return MapperUtil.convert(datasource.getAlertCreatedTime());
            }

            @Override
            public Date getExtractsRefreshedAt() {
                return MapperUtil.convert(datasource.getExtractRefreshedTime());
            }

            @Override
            public Date getExtractsIncrementedAt() {
                return MapperUtil.convert(datasource.getExtractIncrementedTime());
            }

            @Override
            public Date getExtractsUpdatedAt() {
                return MapperUtil.convert(datasource.getExtractUpdatedTime());
            }

            public Date getExtractsLatestRefreshOrPublishedAt() {
                throw new NotImplementedException("getExtractsLatestRefreshOrPublishedAt is not implemented for a search type.");
            }

            public Date getLastPublishedAt() {
                // The modified time stands in for the last publish time.
                return MapperUtil.convert(datasource.getModifiedTime());
            }

            @Override
            public int getOwnerId() {
                // Both user ids are narrowed with intValue, so a null id on the record throws
                // NullPointerException.
                return datasource.getOwnerId().intValue();
            }

            @Override
            public int getModifiedByUserId() {
                return datasource.getModifiedByUserId().intValue();
            }

            @Override
            public boolean isEmbedded() {
                // getParentType returns null in this adapter, so every mapped record reports not
                // embedded.
                return getParentType() != null;
            }

            @Override
            public String getTdsLuid() {
                return null;
            }

            @Override
            public String getName() {
                // The domain name is taken from the record's title.
                return datasource.getTitle();
            }

            public String getContainerName() {
                return datasource.getContainerName();
            }

            @Override
            public String getLuid() {
                return datasource.getLuid();
            }

            @Override
            public ContentType getType() {
                // Fixed, because this mapper only ever produces datasources.
                return ContentType.DATASOURCE;
            }

            public ParentType getParentType() {
                return null;
            }

            @Override
            public Date getCreatedAt() {
                return MapperUtil.convert(datasource.getCreatedTime());
            }
        };
    }
}
