/*
 * Holds one materialized query as read from the repository. The values are the file name, the data
 * source, the directory SosId and path, the sheets using the query, the expiry and the query hash.
 * The sheets are held both as a BitSet and as the stored byte array. All fields are final and set
 * by the constructor. The BitSet and the array are kept and returned as given, so a caller that
 * changes either one changes this object, and nothing checks that the two agree.
 */
package com.elverel.domain.materializedviews;

import java.util.BitSet;
import java.util.Date;

/**
 * A materialized query as read from the repository.
 */
public class MaterializedQuery implements IMaterializedQuery {
    private final String m_queryFileName;
    private final String m_dataSourceName;
    private final String m_materializedQueryDirectorySosId;
    private final String m_materializedQueryDirectoryPath;
    /**
     * Bit n set means the sheet with index n uses the query; for example, bits 0 and 2 set mean
     * sheets 0 and 2.
     */
    private final BitSet m_sheetBitMap;
    /**
     * Kept next to m_sheetBitMap exactly as passed; neither is built from the other here.
     */
    private final byte[] m_sheetIndices;
    private final Date m_expirationTime;
    private final String m_queryHash;

    public MaterializedQuery(String queryFileName, String dataSourceName, String materializedQueryDirectorySosId,
                             String materializedQueryDirectoryPath, BitSet sheetBitMap, byte[] sheetIndices,
                             Date expirationTime, String queryHash) {
        m_queryFileName = queryFileName;
        m_dataSourceName = dataSourceName;
        m_materializedQueryDirectorySosId = materializedQueryDirectorySosId;
        m_materializedQueryDirectoryPath = materializedQueryDirectoryPath;
        m_sheetBitMap = sheetBitMap;
        m_sheetIndices = sheetIndices;
        m_expirationTime = expirationTime;
        m_queryHash = queryHash;
    }

    @Override
    public String getQueryFileName() {
        return m_queryFileName;
    }

    @Override
    public String getDataSourceName() {
        return m_dataSourceName;
    }

    @Override
    public String getMaterializedQueryDirectorySosId() {
        return m_materializedQueryDirectorySosId;
    }

    @Override
    public String getMaterializedQueryDirectoryPath() {
        return m_materializedQueryDirectoryPath;
    }

    @Override
    public BitSet getSheetBitMap() {
        // Returns the held BitSet itself, so changes made by a caller show in later calls.
        return m_sheetBitMap;
    }

    @Override
    public byte[] querySheetIndicesByteArray() {
        // Returns the held array itself, not a copy.
        return m_sheetIndices;
    }

    @Override
    public Date getExpirationTime() {
        return m_expirationTime;
    }

    @Override
    public String getQueryHash() {
        return m_queryHash;
    }
}
