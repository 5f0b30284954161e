/*
 * Exposes, through getters only, one flat shape covering identity, site and parent, connection
 * settings, extract and encryption state, certification, alerts, usage counts and timestamps, so
 * callers can read datasources and connections alike without knowing which they hold.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.usagestats.ContentUsageInfo;

import java.util.Collection;
import java.util.Date;

/**
 * Common view over datasources and data connections.
 */
public interface IUnifiedDataConnection
{

    int getId();

    String getLuid();

    String getDatasourceLuid();

    /**
     * Boxed Integer, so an implementation may return null here, and unboxing that into an int
     * would throw NullPointerException.
     */
    Integer getParentId();

    String getParentType();

    boolean isPublishedDatasource();

    int getSiteId();

    String getName();

    int getOwnerId();

    int getModifiedByUserId();

    Date getCreatedAt();

    Date getUpdatedAt();

    String getDatasourceType();

    String getDBName();

    String getDBClass();

    String getTablename();

    String getRepositoryUrl();

    String getRevision();

    long getSize();

    boolean isConnectable();

    boolean isHierarchical();

    Collection<String> getTags();

    boolean hasRefreshableExtract();

    boolean hasEncryptableExtracts();

    ExtractEncryptionState getExtractEncryptionState();

    boolean isExtractCreationPending();

    boolean hasAlert();

    Date getAlertCreatedAt();

    Date getExtractsRefreshedAt();

    Date getExtractsIncrementedAt();

    Date getExtractsUpdatedAt();

    String getDescription();

    boolean hasIncrementalExtract();

    /**
     * Boxed like getParentId, so a null port has to be handled before unboxing.
     */
    Integer getPort();

    boolean hasPassword();

    String getServer();

    String getUsername();

    String getAuthenticationType();

    String getWDCChannel();

    /**
     * Both counts are boxed Long values and may be null, unlike the primitive getSize and
     * getDataConnectionsCount.
     */
    Long getConnectedWorkbooksCount();

    Long getFavoritesTotal();

    ContentUsageInfo getContentUsageInfo();

    int getDatasourceId();

    String getInstanceUrl();

    String getRole();

    String getDataConnectionName();

    Date getDatasourceCreatedAt();

    Date getDatasourceUpdatedAt();

    int getDataConnectionsCount();

    boolean isUsingRemoteQueryAgent();

    boolean isCertified();

    String getCertificationNote();

    /**
     * Boxed, so null is a possible value, and callers unboxing it must check first.
     */
    Integer getCertifierUserId();

    String getCertifierDisplayName();

    AskDataIndexing getAskDataIndexing();

    boolean isExtractOnly();

    boolean isFileBased();
}
