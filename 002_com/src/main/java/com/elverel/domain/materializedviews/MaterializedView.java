/*
 * Represents one materialized view. Its own values are the cache key relation XML, the result
 * table, the directory SosId, the workbook id and revision, and two attribute maps. The data
 * source name, query file name, hash, query directory path and sheet bitmap are read from the held
 * IMaterializedQuery on every call. The execution time is read from the held
 * IMaterializedQueryStatistics. A view built with a null query or null statistics therefore throws
 * NullPointerException from those getters, while the other getters still work.
 */
package com.elverel.domain.materializedviews;

import java.util.BitSet;
import java.util.Map;

/**
 * A materialized view as read from the repository; query facts come from its materialized query.
 */
public class MaterializedView implements IMaterializedView {
    private final String m_extendedCacheKeyRelationXML;
    private final String m_queryTableName;
    private final String m_materializedViewDirectorySosId;
    private final int m_workbookId;
    private final String m_workbookRevision;
    /**
     * Must be non-null for the five getters that delegate to it.
     */
    private final IMaterializedQuery m_materializedQuery;
    /**
     * Only getQueryExecutionTimeSeconds reads this here; the size bounds are reached through
     * getQueryStatistics.
     */
    private final IMaterializedQueryStatistics m_queryStatistics;
    /**
     * Held as passed, so the caller and this view share the map.
     */
    private final Map<String, String> m_materializedViewAttributes;
    private final Map<String, String> m_sourceDataConnectionAttributes;

    public MaterializedView(String extendedCacheKeyRelationXML, String queryTableName, String materializedViewDirectorySosId,
                            int workbookId, String workbookRevision, IMaterializedQuery materializedQuery,
                            IMaterializedQueryStatistics queryStatistics, Map<String, String> materializedViewAttributes,
                            Map<String, String> sourceDataConnectionAttributes) {
        m_extendedCacheKeyRelationXML = extendedCacheKeyRelationXML;
        m_queryTableName = queryTableName;
        m_materializedViewDirectorySosId = materializedViewDirectorySosId;
        m_workbookId = workbookId;
        m_workbookRevision = workbookRevision;
        m_materializedQuery = materializedQuery;
        m_queryStatistics = queryStatistics;
        m_materializedViewAttributes = materializedViewAttributes;
        m_sourceDataConnectionAttributes = sourceDataConnectionAttributes;
    }

    @Override
    public String getExtendedCacheKeyRelationXML() {
        return m_extendedCacheKeyRelationXML;
    }

    @Override
    public String getQueryTableName() {
        return m_queryTableName;
    }

    @Override
    public String getMaterializedViewDirectorySosId() {
        return m_materializedViewDirectorySosId;
    }

    @Override
    public int getWorkbookId() {
        return m_workbookId;
    }

    @Override
    public String getWorkbookRevision() {
        return m_workbookRevision;
    }

    @Override
    public IMaterializedQuery getMaterializedQuery() {
        return m_materializedQuery;
    }

    @Override
    public IMaterializedQueryStatistics getQueryStatistics() {
        return m_queryStatistics;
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
    public String getDataSourceName() {
        // Delegates on each call rather than copying at construction, so the value always matches
        // the held query.
        return m_materializedQuery.getDataSourceName();
    }

    @Override
    public String getQueryFileName() {
        return m_materializedQuery.getQueryFileName();
    }

    @Override
    public String getQueryHash() {
        return m_materializedQuery.getQueryHash();
    }

    @Override
    public String getMaterializedQueryDirectoryPath() {
        return m_materializedQuery.getMaterializedQueryDirectoryPath();
    }

    @Override
    public BitSet getSheetBitMap() {
        // Returns whatever BitSet the query holds; changes to it show in both objects.
        return m_materializedQuery.getSheetBitMap();
    }

    @Override
    public float getQueryExecutionTimeSeconds() {
        // Read from the statistics object, not from the materialized query.
        return m_queryStatistics.getQueryExecutionTimeSeconds();
    }
}
