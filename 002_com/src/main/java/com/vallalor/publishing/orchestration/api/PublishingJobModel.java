package com.vallalor.publishing.orchestration.api;

/**
 * A publishing operation run as a background job: the job's id and LUID, and how often (in
 * milliseconds) the client is to poll it.
 */
public final class PublishingJobModel {

    private final int m_jobId;
    private final String m_jobLuid;
    private final long m_jobPollingInterval;

    public PublishingJobModel(int jobId, String jobLuid, long jobPollingInterval) {
        m_jobId = jobId;
        m_jobLuid = jobLuid;
        m_jobPollingInterval = jobPollingInterval;
    }

    public int getJobId() {
        return m_jobId;
    }

    public String getJobLuid() {
        return m_jobLuid;
    }

    public long getJobPollingInterval() {
        return m_jobPollingInterval;
    }
}
