package com.elverel.domain.materializedviews;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A logical query of a workbook captured while its views were used, with the connections it ran
 * on, the users and sheets that ran it, and how it performed.
 */
public interface ICapturedLogicalQuery {
    String getWorkbookLuid();

    String getLogicalQueryXml();

    String getMetadata();

    List<Map<String, String>> getConnectionInfo();

    /**
     * The connection information as the JSON text it was stored as.
     */
    String getConnectionInfoString();

    Set<String> getUserLuids();

    Set<String> getSheetLuids();

    int getCount();

    int getCacheHitCount();

    int getBootstrapQueryCount();

    int getSumPrebufferedBytes();

    double getSumElapsedInSec();

    Date getSavedAt();

    /**
     * Two captures of the same query of the same workbook on the same connections have the same
     * key.
     */
    String getUniqueKey();
}
