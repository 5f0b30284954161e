/*
 * Describes how a data source's materialized views are stored and reached. It holds an id, the
 * directory SosId, the data source name, attribute maps for the views and for their source, the
 * logical query cache key XML and an encryption key id. The encryption key itself is not a field:
 * getEncryptionKey looks it up in the view attribute map each time it is called.
 */
package com.elverel.domain.materializedviews;

import java.util.Map;

public class MaterializedViewConnection implements IMaterializedViewConnection {
    /**
     * The entry name under which getEncryptionKey finds the key in the materialized view
     * attributes.
     */
    private static final String ENCRYPTION_KEY_ATTRIBUTE = "encryption-key";

    private final int m_id;
    private final String m_materializedViewDirectorySosId;
    private final String m_datasourceName;
    /**
     * This map is kept as passed and also holds the encryption key entry, so changes the owner
     * makes later show in getEncryptionKey.
     */
    private final Map<String, String> m_materializedViewAttributes;
    private final Map<String, String> m_sourceDataConnectionAttributes;
    private final String m_logicalQueryCacheKeyXML;
    /**
     * Stored separately from the key and returned as given; it is not checked against the
     * attribute map.
     */
    private final String m_encryptionKeyId;

    public MaterializedViewConnection(int id, String materializedViewDirectorySosId, String datasourceName,
                                      Map<String, String> materializedViewAttributes,
                                      Map<String, String> sourceDataConnectionAttributes,
                                      String logicalQueryCacheKeyXML, String encryptionKeyId) {
        m_id = id;
        m_materializedViewDirectorySosId = materializedViewDirectorySosId;
        m_datasourceName = datasourceName;
        m_materializedViewAttributes = materializedViewAttributes;
        m_sourceDataConnectionAttributes = sourceDataConnectionAttributes;
        m_logicalQueryCacheKeyXML = logicalQueryCacheKeyXML;
        m_encryptionKeyId = encryptionKeyId;
    }

    @Override
    public int getId() {
        return m_id;
    }

    @Override
    public String getMaterializedViewDirectorySosId() {
        return m_materializedViewDirectorySosId;
    }

    @Override
    public String getDatasourceName() {
        return m_datasourceName;
    }

    @Override
    public Map<String, String> getMaterializedViewAttributes() {
        return m_materializedViewAttributes;
    }

    @Override
    public Map<String, String> getSourceDataConnectionAttributes() {
        return m_sourceDataConnectionAttributes;
    }

    @Override
    public String getLogicalQueryCacheKeyXML() {
        return m_logicalQueryCacheKeyXML;
    }

    @Override
    public String getEncryptionKeyId() {
        return m_encryptionKeyId;
    }

    @Override
    public String getEncryptionKey() {
        // Returns null when the map is null or has no "encryption-key" entry, and otherwise
        // returns the entry's current value.
        return m_materializedViewAttributes == null ? null : m_materializedViewAttributes.get(ENCRYPTION_KEY_ATTRIBUTE);
    }
}
