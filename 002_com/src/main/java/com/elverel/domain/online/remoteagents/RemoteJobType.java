package com.elverel.domain.online.remoteagents;

/**
 * The <code>RemoteJobType</code> enum is used to specify the type of job that
 * needs to be run
 */
public enum RemoteJobType
{
    /**
     * toString gives the operation-type string passed to doRemoteOperation. It must be the name
     * the remote service recognises.
     */
    RUN_REMOTE_EXTRACT_REFRESH_JOB("RunRemoteExtractRefreshJob"),
    GET_REMOTE_EXTRACT_REFRESH_JOB_STATUS("GetRemoteExtractRefreshJobStatus"),
    CANCEL_REMOTE_EXTRACT_REFRESH_JOB("CancelRemoteExtractRefreshJob");

    private final String m_str;

    RemoteJobType(String val)
    {
        m_str = val;
    }

    @Override
    public String toString()
    {
        return m_str;
    }
}
