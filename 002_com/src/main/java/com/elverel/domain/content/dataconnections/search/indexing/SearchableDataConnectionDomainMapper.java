/*
 * Adapts a searchable unified datasource, read from search data, to the domain
 * IUnifiedDataConnection interface. map returns an anonymous view that reads the wrapped object on
 * every call and copies no values. Most getters pass values straight through. Others narrow ids to
 * int, convert timestamps and numbers through MapperUtil, or turn nullable Boolean flags into
 * primitives with defaults. getAskDataIndexing always throws NotImplementedException.
 */
package com.elverel.domain.content.dataconnections.search.indexing;

import com.vallalor.voltron.types.ISearchableUnifiedDatasource;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.content.datasources.AskDataIndexing;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

/**
 * Holds only the static map method and keeps no state.
 */
public class SearchableDataConnectionDomainMapper {
    /**
     * Returns a new wrapper on each call; two calls on the same input give distinct objects that
     * read the same source.
     */
    public static IUnifiedDataConnection map(ISearchableUnifiedDatasource dataConnection) {
        return new IUnifiedDataConnection() {
            @Override
            public int getId() {
                // intValue on a null id throws NullPointerException. The site, datasource and
                // owner ids below behave the same way.
                return dataConnection.getId().intValue();
            }

            @Override
            public int getSiteId() {
                return dataConnection.getSiteId().intValue();
            }

            @Override
            public Date getUpdatedAt() {
                // MapperUtil.convert turns the stored modified time into a Date. The same helper
                // converts the other timestamps and the numeric fields below.
                return MapperUtil.convert(dataConnection.getModifiedTime());
            }

            @Override
            public String getDatasourceType() {
                return dataConnection.getConnectionType();
            }

            @Override
            public String getDBName() {
                return dataConnection.getDatabaseName();
            }

            @Override
            public String getDBClass() {
                // DB class has no field of its own and repeats the connection type.
                return getDatasourceType();
            }

            @Override
            public String getTablename() {
                return dataConnection.getTableName();
            }

            @Override
            public String getRepositoryUrl() {
                return dataConnection.getRepositoryUrl();
            }

            @Override
            public String getRevision() {
                return dataConnection.getRevision();
            }

            @Override
            public long getSize() {
                return dataConnection.getSize();
            }

            @Override
            public boolean isConnectable() {
                return dataConnection.getIsConnectable();
            }

            @Override
            public boolean isHierarchical() {
                // Boolean.TRUE.equals maps both null and false to false.
                return Boolean.TRUE.equals(dataConnection.getIsHierarchical());
            }

            @Override
            public String getDescription() {
                return dataConnection.getDescription();
            }

            @Override
            public boolean hasIncrementalExtract() {
                return dataConnection.getHasIncrementalExtract();
            }

            @Override
            public Integer getPort() {
                // The port is reported only when the default-port flag is explicitly false. A flag
                // of false with port 5432 gives 5432, while true or null gives null.
                Boolean isDefaultDatabaseServerPort = dataConnection.getIsDefaultDatabaseServerPort();

                return Boolean.FALSE.equals(isDefaultDatabaseServerPort) ?
                    MapperUtil.convert(dataConnection.getDatabaseServerPort()) :
                    null;
            }

            @Override
            public boolean hasPassword() {
                return dataConnection.getHasEmbeddedPassword();
            }

            @Override
            public String getServer() {
                return dataConnection.getDatabaseServer();
            }

            @Override
            public String getUsername() {
                return dataConnection.getDatabaseUsername();
            }

            @Override
            public String getAuthenticationType() {
                return dataConnection.getAuthenticationType();
            }

            @Override
            public String getWDCChannel() {
                return dataConnection.getConnectionChannel();
            }

            @Override
            public Long getConnectedWorkbooksCount() {
                return dataConnection.getConnectedWorkbooksCount();
            }

            @Override
            public Long getFavoritesTotal() {
                return dataConnection.getFavoritesTotal();
            }

            @Override
            public ContentUsageInfo getContentUsageInfo() {
                // Builds a new ContentUsageInfo on each call from five hit totals: total, last two
                // weeks, then small, medium and large span.
                return new ContentUsageInfo(
                    dataConnection.getHitsTotal(),
                    dataConnection.getHitsLastTwoWeeksTotal(),
                    dataConnection.getHitsSmallSpanTotal(),
                    dataConnection.getHitsMediumSpanTotal(),
                    dataConnection.getHitsLargeSpanTotal()
                );
            }

            @Override
            public int getDatasourceId() {
                return dataConnection.getDatasourceId().intValue();
            }

            @Override
            public String getInstanceUrl() {
                return dataConnection.getInstanceUrl();
            }

            @Override
            public String getRole() {
                return dataConnection.getRole();
            }

            @Override
            public String getDataConnectionName() {
                return dataConnection.getDataConnectionName();
            }

            @Override
            public Date getDatasourceCreatedAt() {
                return MapperUtil.convert(dataConnection.getDatasourceCreatedAt());
            }

            @Override
            public Date getDatasourceUpdatedAt() {
                return MapperUtil.convert(dataConnection.getDatasourceUpdatedAt());
            }

            @Override
            public int getDataConnectionsCount() {
                // A missing count defaults to 1, so null gives 1 and 3 gives 3.
                Integer count = MapperUtil.convert(dataConnection.getDataconnectionsCount());
                if (count == null) {
                    return 1;
                }
                return count;
            }

            @Override
            public boolean isUsingRemoteQueryAgent() {
                // A null flag counts as not using a remote query agent.
                return Boolean.TRUE.equals(dataConnection.getUsingRemoteQueryAgent());
            }

            @Override
            public boolean isCertified() {
                return dataConnection.getIsCertified();
            }

            @Override
            public String getCertificationNote() {
                return dataConnection.getCertificationNote();
            }

            @Override
            public Integer getCertifierUserId() {
                return MapperUtil.convert(dataConnection.getCertifierUserId());
            }

            @Override
            public String getCertifierDisplayName() {
                return dataConnection.getCertifierDisplayName();
            }

            @Override
            public AskDataIndexing getAskDataIndexing() {
                // This value cannot be read from search data, so every call throws.
                throw new NotImplementedException("getAskDataIndexing is not implemented for search type");
            }

            @Override
            public boolean isExtractOnly() {
                return dataConnection.getIsExtractOnly();
            }

            @Override
            public boolean isFileBased() {
                return dataConnection.getIsFileBased();
            }

            @Override
            public Collection<String> getTags() {
                return dataConnection.getTags();
            }

            @Override
            public boolean hasRefreshableExtract() {
                // A refreshable extract is reported from the general has-extracts flag.
                return dataConnection.getHasExtracts();
            }

            @Override
            public boolean hasEncryptableExtracts() {
                return dataConnection.getHasEncryptableExtracts();
            }

            @Override
            public ExtractEncryptionState getExtractEncryptionState() {
                // The stored state is turned into the ExtractEncryptionState enum by MapperUtil.
                return MapperUtil.convertToExtractEncryptionState(dataConnection.getExtractEncryptionState());
            }

            @Override
            public boolean isExtractCreationPending() {
                return dataConnection.getExtractCreationPending();
            }

            @Override
            public boolean hasAlert() {
                String hasAlertStr = dataConnection.getHasAlert();
                // The stored string means no alert when it equals the NONE constant's toString or
                // the literal "false"; any other value counts as an alert. A null string throws
                // NullPointerException here.
                return !hasAlertStr.equals(IExtractRefreshAlertService.AlertDependenceType.NONE.toString())
                    && !hasAlertStr.equals("false");
            }

            @Override
            public Date getAlertCreatedAt() {
                return MapperUtil.convert(dataConnection.getAlertCreatedAt());
            }

            @Override
            public Date getExtractsRefreshedAt() {
                return MapperUtil.convert(dataConnection.getExtractRefreshedAt());
            }

            @Override
            public Date getExtractsIncrementedAt() {
                return MapperUtil.convert(dataConnection.getExtractIncrementedAt());
            }

            @Override
            public Date getExtractsUpdatedAt() {
                return MapperUtil.convert(dataConnection.getExtractUpdatedAt());
            }

            @Override
            public int getOwnerId() {
                return dataConnection.getOwnerId().intValue();
            }

            @Override
            public int getModifiedByUserId() {
                // Falls back to the owner id when no modifying user is recorded, so a null
                // modifier with owner 42 gives 42.
                return dataConnection.getModifiedByUserId() == null ? getOwnerId() : dataConnection.getModifiedByUserId().intValue();
            }

            @Override
            public String getName() {
                // The name comes from the stored title field.
                return dataConnection.getTitle();
            }

            @Override
            public String getLuid() {
                return dataConnection.getLuid();
            }

            @Override
            public String getDatasourceLuid() {
                return dataConnection.getDatasourceLuid();
            }

            @Override
            public Integer getParentId() {
                return MapperUtil.convert(dataConnection.getParentId());
            }

            @Override
            public String getParentType() {
                return dataConnection.getParentType();
            }

            @Override
            public boolean isPublishedDatasource() {
                // A null published flag counts as not published.
                return Boolean.TRUE.equals(dataConnection.getDatasourceIsPublished());
            }

            @Override
            public Date getCreatedAt() {
                return MapperUtil.convert(dataConnection.getCreatedTime());
            }
        };
    }
}
