package com.elverel.domain.materializedviews;

import java.util.BitSet;
import java.util.Map;

/**
 * A materialized query result stored as a table, with the connection attributes needed to read
 * it and those of the data source it was computed from.
 */
public interface IMaterializedView {
    String getExtendedCacheKeyRelationXML();

    String getQueryTableName();

    String getMaterializedViewDirectorySosId();

    int getWorkbookId();

    String getWorkbookRevision();

    IMaterializedQuery getMaterializedQuery();

    IMaterializedQueryStatistics getQueryStatistics();

    Map<String, String> getMaterializedViewAttributes();

    Map<String, String> getSourceDataConnectionAttributes();

    String getDataSourceName();

    String getQueryFileName();

    String getQueryHash();

    String getMaterializedQueryDirectoryPath();

    BitSet getSheetBitMap();

    float getQueryExecutionTimeSeconds();
}
