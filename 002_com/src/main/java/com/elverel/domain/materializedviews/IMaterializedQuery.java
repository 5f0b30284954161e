package com.elverel.domain.materializedviews;

import java.util.BitSet;
import java.util.Date;

/**
 * A query captured from a workbook whose results are materialized, with the sheets that use it.
 */
public interface IMaterializedQuery {
    String getQueryFileName();

    String getDataSourceName();

    String getMaterializedQueryDirectorySosId();

    String getMaterializedQueryDirectoryPath();

    /**
     * Bit n is set when the sheet with index n uses the query.
     */
    BitSet getSheetBitMap();

    /**
     * The sheet bitmap as stored.
     */
    byte[] querySheetIndicesByteArray();

    Date getExpirationTime();

    String getQueryHash();
}
