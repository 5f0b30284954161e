/*
 * Mutable holder for one performance recording, made up of its record id, the workgroup session
 * that saved it and its site; MetricsDataService fills it from its row and session file.
 */
package com.elverel.domain.vizperf.entity;

/**
 * A saved performance recording: the packaged metrics workbook stored for a workgroup session.
 */
public class MetricsData {

    /**
     * Both id and site are Integer, so either can be null, as all three fields are after the
     * no-argument constructor.
     */
    private Integer m_id;
    private String m_sessionId;
    private Integer m_siteId;

    public MetricsData() {
    }

    public MetricsData(Integer id, String sessionId, Integer siteId) {
        m_id = id;
        m_sessionId = sessionId;
        m_siteId = siteId;
    }

    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    public String getSessionId() {
        return m_sessionId;
    }

    public void setSessionId(String sessionId) {
        m_sessionId = sessionId;
    }

    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }
}
