/*
 * Holds the outcome of a remote extract refresh call as plain values, mostly strings. Code in this
 * package fills a Builder through chained setters and then calls build, which copies every field
 * of the builder's private state object into a new status. The status has only getters, so a
 * status that has been built does not change when the builder is used again.
 * RemoteExtractRefreshJobRunner sets only some fields, so the refresh times, row count and file
 * size stay null in what it returns.
 */
package com.elverel.domain.online.remoteagents;

/**
 * Represents the status of the extract refresh job that was kicked off.
 * use Builder static class to create this class
 */
public final class RemoteExtractRefreshJobStatus
{
    /**
     * The runner fills this from the caller's jobId, not from the service response.
     */
    private String m_jobId;
    /**
     * Null when the service's status text matches no RemoteJobExecutionStatus, because fromString
     * returns null in that case.
     */
    private RemoteJobExecutionStatus m_executionStatus;
    private String m_errorMessage;
    private String m_errorCode;
    /**
     * The times, row count and file size are kept as strings; nothing here parses or checks them.
     */
    private String m_refreshStartTime;
    private String m_refreshEndTime;
    private String m_rows;
    private String m_extractFileSizeBytes;
    /**
     * The runner fills the datasource and site URIs from its own arguments, not from the service
     * response.
     */
    private String m_dataSourceUri;
    private String m_siteUri;
    private String m_agentName;

    /**
     * Leaves every field null. The Builder's setters write straight into this instance, since a
     * nested class can reach private fields.
     */
    private RemoteExtractRefreshJobStatus()
    {
        // only used by the Builder to hold its state
    }

    /**
     * Copies field by field instead of handing out m_state, so the new status is separate from the
     * builder's state and later setter calls on the same builder leave it unchanged.
     */
    private RemoteExtractRefreshJobStatus(Builder builder)
    {
        m_jobId = builder.m_state.m_jobId;
        m_executionStatus = builder.m_state.m_executionStatus;
        m_errorMessage = builder.m_state.m_errorMessage;
        m_errorCode = builder.m_state.m_errorCode;
        m_refreshStartTime = builder.m_state.m_refreshStartTime;
        m_refreshEndTime = builder.m_state.m_refreshEndTime;
        m_rows = builder.m_state.m_rows;
        m_extractFileSizeBytes = builder.m_state.m_extractFileSizeBytes;
        m_dataSourceUri = builder.m_state.m_dataSourceUri;
        m_siteUri = builder.m_state.m_siteUri;
        m_agentName = builder.m_state.m_agentName;
    }

    public String getJobId()
    {
        return m_jobId;
    }

    public RemoteJobExecutionStatus getExecutionStatus()
    {
        return m_executionStatus;
    }

    public String getErrorMessage()
    {
        return m_errorMessage;
    }

    public String getErrorCode()
    {
        return m_errorCode;
    }

    public String getRefreshStartTime()
    {
        return m_refreshStartTime;
    }

    public String getRefreshEndTime()
    {
        return m_refreshEndTime;
    }

    public String getRows()
    {
        return m_rows;
    }

    public String getExtractFileSizeBytes()
    {
        return m_extractFileSizeBytes;
    }

    public String getDataSourceUri()
    {
        return m_dataSourceUri;
    }

    public String getSiteUri() {
        return m_siteUri;
    }

    public String getAgentName()
    {
        return m_agentName;
    }

    /**
     * Builder for {@link RemoteExtractRefreshJobStatus}
     */
    static final class Builder
    {
        /**
         * The working object the setters write into; it is never returned, and build returns a
         * copy of it.
         */
        RemoteExtractRefreshJobStatus m_state;

        public Builder()
        {
            m_state = new RemoteExtractRefreshJobStatus();
        }

        /**
         * Each setter stores its value without checks, null included, and returns this so calls
         * can be chained.
         */
        Builder setJobId(String jobId)
        {
            m_state.m_jobId = jobId;
            return this;
        }

        Builder setExecutionStatus(RemoteJobExecutionStatus executionStatus)
        {
            m_state.m_executionStatus = executionStatus;
            return this;
        }

        Builder setErrorMessage(String errorMessage)
        {
            m_state.m_errorMessage = errorMessage;
            return this;
        }

        Builder setErrorCode(String errorCode)
        {
            m_state.m_errorCode = errorCode;
            return this;
        }

        Builder setRefreshStartTime(String refreshStartTime)
        {
            m_state.m_refreshStartTime = refreshStartTime;
            return this;
        }

        Builder setRefreshEndTime(String refreshEndTime)
        {
            m_state.m_refreshEndTime = refreshEndTime;
            return this;
        }

        Builder setRows(String rows)
        {
            m_state.m_rows = rows;
            return this;
        }

        Builder setExtractFileSizeBytes(String fileSize)
        {
            m_state.m_extractFileSizeBytes = fileSize;
            return this;
        }

        Builder setDataSourceUri(String dataSourceUri)
        {
            m_state.m_dataSourceUri = dataSourceUri;
            return this;
        }

        Builder setSiteUri(String siteUri) {
            m_state.m_siteUri = siteUri;
            return this;
        }

        Builder setAgentName(String agentName)
        {
            m_state.m_agentName = agentName;
            return this;
        }

        /**
         * Can be called more than once; each call gives a new status holding the values set so
         * far.
         */
        RemoteExtractRefreshJobStatus build()
        {
            return new RemoteExtractRefreshJobStatus(this);
        }
    }
}
