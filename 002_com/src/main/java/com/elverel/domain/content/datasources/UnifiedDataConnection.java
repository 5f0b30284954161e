/*
 * Presents one datasource and one connection it owns as a single combined view. The constructor
 * checks ownership and throws otherwise, so every built instance pairs matching objects. Getters
 * then delegate: connection details such as id, timestamps, database class, server, credentials
 * and keychain attributes come from the connection, while name, site, extracts, alerts and
 * certification come from the datasource. Several counting and usage getters are unsupported here
 * and throw NotImplementedException. The extract-only and file-based checks look up the
 * connection's database class in a shared cache and a static helper.
 */
package com.elverel.domain.content.datasources;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.transport.cache.ExtractOnlyDataConnectionCache;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

public class UnifiedDataConnection implements IUnifiedDataConnection {

    private final IDataConnection m_dataConnection;
    private final IDatasource m_datasource;
    private final String m_authenticationType;
    private final IAppConfig m_app;
    private final Integer m_projectId;

    /**
     * Both the connection's owner id and its owner type must match this datasource. A connection
     * owned by another datasource, or by a different kind of owner, triggers a runtime exception
     * naming both ids, and no fields are assigned.
     */
    public UnifiedDataConnection(
            IDatasource datasource,
            IDataConnection dataConnection,
            String authenticationType,
            IAppConfig app,
            Integer projectId
    ) {
        if (dataConnection.getOwnerId() == datasource.getId() &&
                dataConnection.getOwnerType() == IDataConnection.OwnerType.Datasource) {
            m_dataConnection = dataConnection;
            m_datasource = datasource;
            m_authenticationType = authenticationType;
            m_app = app;
            m_projectId = projectId;
        } else {
            throw new TableauRuntimeException(
                    "Dataconnection with id: " + dataConnection.getId() +
                    " is not owned by datasource id: " + datasource.getId() +
                    " and cannot be unified into a single unifiedDataConnection instance",
                    new ServerStatusInfo(new TableauErrorCode(-2130932854), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
        }
    }

    @Override
    public int getId() {
        // Returns the connection's id, not the datasource's; getDatasourceId returns the
        // datasource's.
        return m_dataConnection.getId();
    }

    @Override
    public String getInstanceUrl() {
        // Like getRole and getWDCChannel, this reads one entry from the connection's keychain
        // attributes and casts it. A non-string value under that key fails with
        // ClassCastException.
        return (String) (m_dataConnection.getKeychainConnectionAttributes().get("instanceurl"));
    }

    @Override
    public String getRole() {
        return (String) (m_dataConnection.getKeychainConnectionAttributes().get("role"));
    }

    @Override
    public String getLuid() {
        return m_dataConnection.getLuid();
    }

    @Override
    public String getDatasourceLuid(){
        return m_datasource.getLuid();
    }

    @Override
    public Integer getParentId() {
        // The connection's owner id, which the constructor has already matched to the datasource
        // id.
        return m_dataConnection.getOwnerId();
    }

    @Override
    public String getParentType(){
        // Given the constructor check, this is always the string identifier of the datasource
        // owner type.
        return m_dataConnection.getOwnerType().getStrIdentifier();
    }

    @Override
    public boolean isPublishedDatasource() {
        // Fixed at true, because every instance wraps a connection owned by a datasource.
        return true;
    }

    @Override
    public int getSiteId() {
        return m_datasource.getSiteId();
    }

    @Override
    public String getName() {
        return m_datasource.getName();
    }

    @Override
    public int getOwnerId() {
        // Returns the datasource's owning user. This is unrelated to getParentId, which returns
        // the datasource that owns the connection.
        return m_datasource.getOwnerId();
    }

    @Override
    public int getModifiedByUserId() {
        return m_datasource.getModifiedByUserId();
    }

    @Override
    public Date getCreatedAt() {
        // Creation and update times come from the connection. getDatasourceCreatedAt and
        // getDatasourceUpdatedAt return the datasource's times.
        return m_dataConnection.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_dataConnection.getUpdatedAt();
    }

    @Override
    public String getDatasourceType() {
        // Returns the same value as getDBClass: the datasource type is reported as the
        // connection's database class.
        return m_dataConnection.getDBClass();
    }

    @Override
    public String getDBClass() {
        return m_dataConnection.getDBClass();
    }

    @Override
    public String getDBName() {
        return m_dataConnection.getDBName();
    }

    @Override
    public String getTablename() {
        return m_dataConnection.getTablename();
    }

    @Override
    public String getRepositoryUrl() {
        return m_datasource.getRepositoryUrl();
    }

    @Override
    public String getRevision() {
        return m_datasource.getRevision();
    }

    @Override
    public long getSize() {
        return m_datasource.getSize();
    }

    @Override
    public boolean isConnectable() {
        return m_datasource.isConnectable();
    }

    @Override
    public boolean isHierarchical() {
        return m_datasource.isHierarchical();
    }

    @Override
    public Collection<String> getTags() {
        return m_datasource.getTags();
    }

    @Override
    public boolean hasRefreshableExtract() {
        return m_datasource.hasRefreshableExtract();
    }

    @Override
    public boolean hasEncryptableExtracts() {
        return m_datasource.hasEncryptableExtracts();
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState() {
        return m_datasource.getExtractEncryptionState();
    }

    @Override
    public boolean isExtractCreationPending() {
        return m_datasource.isExtractCreationPending();
    }

    @Override
    public Date getExtractsRefreshedAt() {
        return m_datasource.getExtractsRefreshedAt();
    }

    @Override
    public Date getExtractsIncrementedAt() {
        return m_datasource.getExtractsIncrementedAt();
    }

    @Override
    public Date getExtractsUpdatedAt() {
        return m_datasource.getExtractsUpdatedAt();
    }

    @Override
    public String getDescription() {
        return m_datasource.getDescription();
    }

    @Override
    public boolean hasIncrementalExtract() {
        return m_datasource.hasIncrementalExtract();
    }

    @Override
    public Integer getPort() {
        return m_dataConnection.getPort();
    }

    @Override
    public boolean hasPassword() {
        return m_dataConnection.hasPassword();
    }

    @Override
    public String getServer() {
        return m_dataConnection.getServer();
    }

    @Override
    public String getUsername() {
        return m_dataConnection.getUsername();
    }

    @Override
    public boolean hasAlert() {
        return m_datasource.hasAlert();
    }

    @Override
    public Date getAlertCreatedAt() {
        return m_datasource.getAlertCreatedAt();
    }

    @Override
    public String getAuthenticationType() {
        // Returns the value passed to the constructor as is; nothing here looks it up from the
        // connection.
        return m_authenticationType;
    }

    @Override
    public String getWDCChannel() {
        return (String) m_dataConnection.getKeychainConnectionAttributes().get("channel");
    }

    @Override
    public Long getConnectedWorkbooksCount() {
        // Counts and usage info are not supported by this type. Callers must avoid these getters
        // here or handle the NotImplementedException.
        throw new NotImplementedException("getConnectedWorkbooksCount is not implemented for a non-Solr type.");
    }

    @Override
    public Long getFavoritesTotal() {
        throw new NotImplementedException("getFavoritesTotal is not implemented for a non-Solr type.");
    }

    @Override
    public ContentUsageInfo getContentUsageInfo() {
        throw new NotImplementedException("getContentUsageInfo is not implemented for a non-Solr type.");
    }

    @Override
    public int getDatasourceId() {
        return m_datasource.getId();
    }

    @Override
    public String getDataConnectionName() {
        // Throws like the other unsupported getters, so the data connection name is never
        // available from this type.
        throw new NotImplementedException("getDatasourceName is not implemented for a non-Solr type.");
    }

    @Override
    public Date getDatasourceCreatedAt() {
        return m_datasource.getCreatedAt();
    }

    @Override
    public Date getDatasourceUpdatedAt() {
        return m_datasource.getUpdatedAt();
    }

    @Override
    public int getDataConnectionsCount() {
        throw new NotImplementedException("getDataConnectionsCount is not implemented for a non-Solr type.");
    }

    @Override
    public boolean isUsingRemoteQueryAgent() {
        return m_datasource.isUsingRemoteQueryAgent();
    }

    @Override
    public boolean isCertified() {
        // Passes through the datasource's certification flag under the name this interface
        // expects.
        return m_datasource.getIsCertified();
    }

    @Override
    public Integer getCertifierUserId() {
        return m_datasource.getCertifierUserId();
    }

    @Override
    public String getCertifierDisplayName() {
        return m_datasource.getCertifierDisplayName();
    }

    @Override
    public String getCertificationNote() {
        return m_datasource.getCertificationNote();
    }

    @Override
    public AskDataIndexing getAskDataIndexing() {
        return m_datasource.getAskDataIndexing();
    }

    @Override
    public boolean isExtractOnly() {
        // Uses the process-wide cache instance and asks it whether the connection's database class
        // is extract-only.
        ExtractOnlyDataConnectionCache cache = ExtractOnlyDataConnectionCache.getInstance();
        return cache.getIsExtractOnlyDataConnection(m_dataConnection.getDBClass());
    }

    @Override
    public boolean isFileBased() {
        // File-based status is decided by the database class alone, through a static helper,
        // without consulting the datasource.
        return ConnectionInfo.isFileBased(m_dataConnection.getDBClass());
    }
}
