/*
 * Gathers what a materialization job records for one query before persisting it. The full
 * constructor takes every value, including the result table, view directory, cache key XML, sizes,
 * elapsed time and both connection attribute maps of a materialized result. The short constructor
 * delegates to it with materialized false, those fields null and the numbers zero. It keeps only
 * the object and revision, query directory, file, data source, trigger time, sheet bitmap, hash
 * and kekId. All fields are final; the BitSet and maps are held as passed, so callers share them.
 */
package com.elverel.domain.materializedviews;

import java.util.BitSet;
import java.util.Date;
import java.util.Map;

/**
 * One query of a materialization job as it is to be persisted: the query file and the sheets
 * using it and, when its result was materialized, the result table, sizes and connections.
 */
public class MaterializedViewParams {
    private final Integer m_objectId;
    private final String m_objectRevision;
    private final String m_queryTableName;
    private final String m_materializedQueryDirectorySosId;
    private final String m_materializedViewDirectorySosId;
    /**
     * False from the short constructor. In that case the table name, view directory, cache key XML
     * and attribute maps are null and the sizes and time are zero.
     */
    private final boolean m_materialized;
    private final String m_extendedCacheKeyRelationXML;
    private final String m_queryFileName;
    private final String m_dataSourceName;
    /**
     * Zero for a query that was not materialized, which looks the same as a measured empty result.
     */
    private final long m_queryResultSizeLowerBoundInBytes;
    private final long m_queryResultSizeUpperBoundInBytes;
    /**
     * Seconds as a float, zero when nothing was materialized.
     */
    private final float m_queryElapsedTimeInSeconds;
    private final Map<String, String> m_materializedViewConnectionAttributes;
    private final Map<String, String> m_sourceDataConnectionAttributes;
    private final Date m_jobTriggerTime;
    /**
     * Bit n set means the sheet with index n uses this query; for example, {1, 4} means sheets 1
     * and 4.
     */
    private final BitSet m_sheetIndicesBitSet;
    private final String m_queryHash;
    private final String m_kekId;

    /**
     * A query whose result was materialized into a table.
     */
    public MaterializedViewParams(Integer objectId, String objectRevision, String queryTableName,
                                  String materializedQueryDirectorySosId, String materializedViewDirectorySosId,
                                  boolean materialized, String extendedCacheKeyRelationXML, String queryFileName,
                                  String dataSourceName, long queryResultSizeLowerBoundInBytes,
                                  long queryResultSizeUpperBoundInBytes, float queryElapsedTimeInSeconds,
                                  Map<String, String> materializedViewConnectionAttributes,
                                  Map<String, String> sourceDataConnectionAttributes, Date jobTriggerTime,
                                  BitSet sheetIndicesBitSet, String queryHash, String kekId) {
        // Values are stored as passed. The materialized flag is neither derived from nor checked
        // against the table name or the sizes.
        m_objectId = objectId;
        m_objectRevision = objectRevision;
        m_queryTableName = queryTableName;
        m_materializedQueryDirectorySosId = materializedQueryDirectorySosId;
        m_materializedViewDirectorySosId = materializedViewDirectorySosId;
        m_materialized = materialized;
        m_extendedCacheKeyRelationXML = extendedCacheKeyRelationXML;
        m_queryFileName = queryFileName;
        m_dataSourceName = dataSourceName;
        m_queryResultSizeLowerBoundInBytes = queryResultSizeLowerBoundInBytes;
        m_queryResultSizeUpperBoundInBytes = queryResultSizeUpperBoundInBytes;
        m_queryElapsedTimeInSeconds = queryElapsedTimeInSeconds;
        m_materializedViewConnectionAttributes = materializedViewConnectionAttributes;
        m_sourceDataConnectionAttributes = sourceDataConnectionAttributes;
        m_jobTriggerTime = jobTriggerTime;
        m_sheetIndicesBitSet = sheetIndicesBitSet;
        m_queryHash = queryHash;
        m_kekId = kekId;
    }

    /**
     * A query recorded by its file only; its result was not materialized.
     */
    public MaterializedViewParams(Integer objectId, String objectRevision, String materializedQueryDirectorySosId,
                                  String queryFileName, String dataSourceName, Date jobTriggerTime,
                                  BitSet sheetIndicesBitSet, String queryHash, String kekId) {
        // Passes null and zero for every result field. For example,
        // getQueryResultSizeUpperBoundInBytes then returns 0 and
        // getMaterializedViewConnectionAttributes returns null.
        this(objectId, objectRevision, null, materializedQueryDirectorySosId, null, false, null, queryFileName,
                dataSourceName, 0, 0, 0, null, null, jobTriggerTime, sheetIndicesBitSet, queryHash, kekId);
    }

    public Integer getObjectId() {
        return m_objectId;
    }

    public String getObjectRevision() {
        return m_objectRevision;
    }

    public String getQueryTableName() {
        return m_queryTableName;
    }

    public String getMaterializedQueryDirectorySosId() {
        return m_materializedQueryDirectorySosId;
    }

    public String getMaterializedViewDirectorySosId() {
        return m_materializedViewDirectorySosId;
    }

    public boolean isMaterialized() {
        return m_materialized;
    }

    public String getExtendedCacheKeyRelationXML() {
        return m_extendedCacheKeyRelationXML;
    }

    public String getQueryFileName() {
        return m_queryFileName;
    }

    public String getDataSourceName() {
        return m_dataSourceName;
    }

    /**
     * Returns the same field as getDataSourceName under a different capitalization, so callers
     * using either name see the same value.
     */
    public String getDatasourceName() {
        return m_dataSourceName;
    }

    public long getQueryResultSizeLowerBoundInBytes() {
        return m_queryResultSizeLowerBoundInBytes;
    }

    public long getQueryResultSizeUpperBoundInBytes() {
        return m_queryResultSizeUpperBoundInBytes;
    }

    /**
     * Zero for a query built by the short constructor.
     */
    public float getQueryElapsedTimeInSeconds() {
        return m_queryElapsedTimeInSeconds;
    }

    public Map<String, String> getMaterializedViewConnectionAttributes() {
        // Null when the query was not materialized; otherwise the map the caller passed, not a
        // copy.
        return m_materializedViewConnectionAttributes;
    }

    public Map<String, String> getSourceDataConnectionAttributes() {
        return m_sourceDataConnectionAttributes;
    }

    public Date getJobTriggerTime() {
        return m_jobTriggerTime;
    }

    public BitSet getSheetIndicesBitSet() {
        // Returns the BitSet itself, so changes a caller makes show here and to every other
        // holder.
        return m_sheetIndicesBitSet;
    }

    public String getQueryHash() {
        return m_queryHash;
    }

    public String getKekId() {
        return m_kekId;
    }
}
