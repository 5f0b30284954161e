/*
 * A mutable record of a publishing job's id, luid and polling interval.
 */
package com.elverel.domain.publishing;

public class PublishingJobModel {
    private Integer m_jobId;
    private String m_jobLuid;
    private Long m_jobPollingInterval;

    /**
     * Takes the id, the luid, then the polling interval; none are checked, so each may be null.
     */
    public PublishingJobModel(Integer jobId, String jobLuid, Long jobPollingInterval) {
        m_jobId = jobId;
        m_jobPollingInterval = jobPollingInterval;
        m_jobLuid = jobLuid;
    }

    public Integer getJobId() {
        return m_jobId;
    }

    public void setJobId(Integer jobId) {
        m_jobId = jobId;
    }

    public Long getJobPollingInterval() {
        return m_jobPollingInterval;
    }

    public void setJobPollingInterval(Long jobPollingInterval) {
        m_jobPollingInterval = jobPollingInterval;
    }

    /**
     * The luid has no setter, so it keeps its constructor value.
     */
    public String getJobLuid() {
        return m_jobLuid;
    }
}
