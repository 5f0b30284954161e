/*
 * Holds one captured logical query as fixed values. These are the workbook, the query XML, the
 * metadata, the connections in both parsed and text form, the user and sheet sets, the counts, the
 * summed bytes and time, and the save time. The collections are stored and returned as given, so
 * the caller and this object share them. getUniqueKey joins the workbook, query XML and connection
 * text into one string, which identifies repeat captures of the same query.
 */
package com.elverel.domain.materializedviews;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every field is final and is set only by the constructor.
 */
public class CapturedLogicalQuery implements ICapturedLogicalQuery {
    private final String m_workbookLuid;
    private final String m_logicalQueryXml;
    private final String m_metadata;
    /**
     * This is the parsed form of m_connectionInfoString; the constructor takes both as passed and
     * does not derive or compare them.
     */
    private final List<Map<String, String>> m_connectionInfo;
    private final String m_connectionInfoString;
    /**
     * The set is kept as passed, so a later change to it by the caller shows through getUserLuids.
     */
    private final Set<String> m_userLuids;
    private final Set<String> m_sheetLuids;
    private final int m_count;
    private final int m_cacheHitCount;
    private final int m_bootstrapQueryCount;
    private final int m_sumPrebufferedBytes;
    private final double m_sumElapsedInSec;
    private final Date m_savedAt;

    public CapturedLogicalQuery(String workbookLuid, String logicalQueryXml, String metadata,
                                List<Map<String, String>> connectionInfo, String connectionInfoString,
                                Set<String> userLuids, Set<String> sheetLuids, int count, int cacheHitCount,
                                int bootstrapQueryCount, int sumPrebufferedBytes, double sumElapsedInSec, Date savedAt) {
        m_workbookLuid = workbookLuid;
        m_logicalQueryXml = logicalQueryXml;
        m_metadata = metadata;
        m_connectionInfo = connectionInfo;
        m_connectionInfoString = connectionInfoString;
        m_userLuids = userLuids;
        m_sheetLuids = sheetLuids;
        m_count = count;
        m_cacheHitCount = cacheHitCount;
        m_bootstrapQueryCount = bootstrapQueryCount;
        m_sumPrebufferedBytes = sumPrebufferedBytes;
        m_sumElapsedInSec = sumElapsedInSec;
        m_savedAt = savedAt;
    }

    @Override
    public String getWorkbookLuid() {
        return m_workbookLuid;
    }

    @Override
    public String getLogicalQueryXml() {
        return m_logicalQueryXml;
    }

    @Override
    public String getMetadata() {
        return m_metadata;
    }

    @Override
    public List<Map<String, String>> getConnectionInfo() {
        return m_connectionInfo;
    }

    @Override
    public String getConnectionInfoString() {
        return m_connectionInfoString;
    }

    @Override
    public Set<String> getUserLuids() {
        return m_userLuids;
    }

    @Override
    public Set<String> getSheetLuids() {
        return m_sheetLuids;
    }

    @Override
    public int getCount() {
        return m_count;
    }

    @Override
    public int getCacheHitCount() {
        return m_cacheHitCount;
    }

    @Override
    public int getBootstrapQueryCount() {
        return m_bootstrapQueryCount;
    }

    @Override
    public int getSumPrebufferedBytes() {
        return m_sumPrebufferedBytes;
    }

    @Override
    public double getSumElapsedInSec() {
        return m_sumElapsedInSec;
    }

    @Override
    public Date getSavedAt() {
        return m_savedAt;
    }

    @Override
    public String getUniqueKey() {
        // Metadata, users, sheets, counts and save time are left out of the key, so two captures
        // that differ only in those give the same key. Newlines separate the three parts, and a
        // null part is appended as the text "null".
        return m_workbookLuid + "\n" + m_logicalQueryXml + "\n" + m_connectionInfoString;
    }
}
