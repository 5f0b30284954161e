package com.elverel.nativeapi.connections;

import java.util.List;
import java.util.Map;

/**
 * Class that represents a data source in a workbook. It holds all of the
 * attributes of the source as well as the original connection.
 */
public class DatasourceInfo {
    /**
     * The name of the data source, as stored by the workbook
     */
    private String m_name;

    /**
     * The caption of the data source
     */
    private String m_caption;

    /**
     * The data source version that the workbook was created in
     */
    private String m_version;

    /**
     * The list of connections used by the workbook to get data
     */
    private List<ConnectionInfo> m_connections;

    /**
     * Determines whether an extract exists for this data source
     */
    private boolean m_hasExtract;

    /**
     * Indicates the connection class of the extract data source,
     * if an extract exists
     */
    private String m_extractClass;

    /**
     * The name of the extract database for the data source
     */
    private String m_extractDatabase;

    /**
     * Determines whether the extract is active
     */
    private boolean m_isExtractActive;

    /**
     * Determines if an extract can be incremented
     */
    private boolean m_isExtractIncrementable;

    /**
     * The time stamp for when the extract was updated
     */
    private long m_extractUpdateTime;

    /**
     * Determines if the extract should be upgraded via a full refresh
     */
    private boolean m_isExtractFullRefresh;

    /**
     * Determines if the data source is hierarchical.
     */
    private boolean m_isHierarchical;

    public String getName() {
        return m_name;
    }

    /**
     * Sets the <code>name</code> of the data source.
     * <p/>
     * Note changing the name does not alter any other aspect of the data source
     * such as the dbName.
     *
     * @param newName  the new data source name
     */
    public void setName(String newName) {
        m_name = newName;
    }

    public String getCaption() {
        return m_caption;
    }

    /**
     * Sets the <code>caption</code> of the data source.
     * @param newCaption  the new data source caption
     */
    public void setCaption(String newCaption) {
        m_caption = newCaption;
    }

    public String getVersion() {
        return m_version;
    }

    /**
     * Returns the stored list itself, so edits made through it change this data source.
     */
    public List<ConnectionInfo> getConnections() {
        return m_connections;
    }

    public boolean hasExtract() {
        return m_hasExtract;
    }

    /**
     * Counts as active only when an extract exists. The active flag alone can be true without one.
     */
    public boolean hasActiveExtract() {
        return hasExtract() && isExtractActive();
    }

    public String getExtractClass() {
        return m_extractClass;
    }

    public String getExtractDatabase() {
        return m_extractDatabase;
    }

    public boolean isExtractActive() {
        return m_isExtractActive;
    }

    public boolean isExtractIncrementable() {
        return m_isExtractIncrementable;
    }

    public long getExtractUpdateTime() {
        return m_extractUpdateTime;
    }

    public boolean isExtractFullRefresh() {
        return m_isExtractFullRefresh;
    }

    public boolean isHierarchical() {
        return m_isHierarchical;
    }

    /**
     * Sets the <code>dbname</code> of connections for this data source
     * <p/>
     * Only connection and keychain attribute maps that already contain a
     * <code>dbname</code> entry are updated.
     *
     * @param newDbName the new dbname value
     */
    public void setDBName(String newDbName) {
        // Updates each connection's maps in place, so anyone else holding those maps sees the new
        // dbname. A map without a dbname entry is left unchanged and gains no entry.
        m_connections.stream().forEach(conn -> {
            final Map<String, String> connAttrs = conn.getConnectionAttributes();
            if(connAttrs.containsKey("dbname")) {
                connAttrs.put("dbname", newDbName);
            }
            final Map<String, String> keychainAttrs = conn.getKeychainAttributes();
            if(keychainAttrs.containsKey("dbname")) {
                keychainAttrs.put("dbname", newDbName);
            }
        });
    }

    /**
     * The list must hold at least one connection. Two or more connections report "federated". A
     * single cloud file connection reports its provider name instead of its class.
     */
    public String getDbClass() {
        if(m_connections.size() > 1) {
            return "federated";
        }

        if(m_connections.get(0).isCloudFileConnection()) {
            return m_connections.get(0).getCloudFileStorageProviderName();
        } else {
            return m_connections.get(0).getConnectionClass();
        }
    }

    // package-private setters used by DatasourceInfoBuilder.
    void setConnections(List<ConnectionInfo> connections) {
        // Stored without a copy. Later changes to the list show through getConnections.
        this.m_connections = connections;
    }

    void setVersion(String version) {
        this.m_version = version;
    }

    void setHasExtract(boolean hasExtract) {
        this.m_hasExtract = hasExtract;
    }

    void setExtractClass(String extractClass) {
        this.m_extractClass = extractClass;
    }

    void setExtractDatabase(String extractDatabase) {
        this.m_extractDatabase = extractDatabase;
    }

    void setExtractActive(boolean isExtractActive) {
        this.m_isExtractActive = isExtractActive;
    }

    void setExtractIncrementable(boolean isExtractIncrementable) {
        this.m_isExtractIncrementable = isExtractIncrementable;
    }

    void setExtractUpdateTime(long extractUpdateTime) {
        this.m_extractUpdateTime = extractUpdateTime;
    }

    void setExtractFullRefresh(boolean isExtractFullRefresh) {
        this.m_isExtractFullRefresh = isExtractFullRefresh;
    }

    void setHierarchical(boolean isHierarchical) {
        this.m_isHierarchical = isHierarchical;
    }

    @Override
    public String toString() {
        // A null connection list prints its size as 0.
        String s = "DatasourceInfo: {m_version: "
                + "'" + this.m_version + "'" + ", "
                + "m_connections_size : " + (this.m_connections == null ? "0" : this.m_connections.size())  + ", "
                + "m_hasExtract : " + this.m_hasExtract + ", "
                + "m_extractClass : " + "'" + this.m_extractClass + "'" + ", "
                + "m_extractDatabase : " + "'" + this.m_extractDatabase + "'" + ", "
                + "m_isExtractActive : " + this.m_isExtractActive + ", "
                + "m_isExtractIncrementable : " + this.m_isExtractIncrementable + ", "
                + "m_extractUpdateTime : " + this.m_extractUpdateTime + ", "
                + "m_isExtractFullRefresh : " + this.m_isExtractFullRefresh + ", "
                + "m_isHierarchical : " + this.m_isHierarchical
                + "}";
        return s;
    }
}
