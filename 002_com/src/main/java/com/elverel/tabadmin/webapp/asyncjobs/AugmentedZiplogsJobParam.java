package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What a ziplogs job collects besides each service's logs and configuration: netstat and msinfo
 * output (Windows), the latest crash dump, the repository's data (from the node of the master
 * repository only), and how old a log file may be to be collected.
 */
public final class AugmentedZiplogsJobParam {
    private final boolean m_withNetstatInfo;
    private final boolean m_withMSInfo;
    private final boolean m_withLatestDump;
    private final boolean m_withPostgresqlData;
    private final String m_masterPgsqlNodeId;
    private final Long m_minimumDateUtc;

    @JsonCreator
    public AugmentedZiplogsJobParam(@JsonProperty("withNetstatInfo") boolean withNetstatInfo,
                                    @JsonProperty("withMSInfo") boolean withMSInfo,
                                    @JsonProperty("withLatestDump") boolean withLatestDump,
                                    @JsonProperty("withPostgresqlData") boolean withPostgresqlData,
                                    @JsonProperty("masterPgsqlNodeId") String masterPgsqlNodeId,
                                    @JsonProperty("minimumDateUtc") Long minimumDateUtc) {
        m_withNetstatInfo = withNetstatInfo;
        m_withMSInfo = withMSInfo;
        m_withLatestDump = withLatestDump;
        m_withPostgresqlData = withPostgresqlData;
        m_masterPgsqlNodeId = masterPgsqlNodeId;
        m_minimumDateUtc = minimumDateUtc;
    }

    /** Logs and configuration only, whatever their age. */
    public static AugmentedZiplogsJobParam logsOnly() {
        return new AugmentedZiplogsJobParam(false, false, false, false, null, null);
    }

    @JsonProperty("withNetstatInfo")
    public boolean isWithNetstatInfo() {
        return m_withNetstatInfo;
    }

    @JsonProperty("withMSInfo")
    public boolean isWithMSInfo() {
        return m_withMSInfo;
    }

    @JsonProperty("withLatestDump")
    public boolean isWithLatestDump() {
        return m_withLatestDump;
    }

    @JsonProperty("withPostgresqlData")
    public boolean isWithPostgresqlData() {
        return m_withPostgresqlData;
    }

    @JsonProperty("masterPgsqlNodeId")
    public String getMasterPgsqlNodeId() {
        return m_masterPgsqlNodeId;
    }

    /** Files last changed before this time (ms since the epoch) are left out; null keeps all. */
    @JsonProperty("minimumDateUtc")
    public Long getMinimumDateUtc() {
        return m_minimumDateUtc;
    }
}
