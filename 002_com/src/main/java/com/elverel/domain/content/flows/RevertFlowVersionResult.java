package com.elverel.domain.content.flows;

import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoListViewModel;

/**
 * What a flow revert reports back to the web client: the connection of the reverted version that
 * still needs credentials, or the flag of a revert that went through.
 */
public class RevertFlowVersionResult
{
    private final DataConnectionAuthenticationInfoListViewModel m_connectionsFoundInRevision;

    public RevertFlowVersionResult( DataConnectionAuthenticationInfoListViewModel connectionsFoundInRevision )
    {
        m_connectionsFoundInRevision = connectionsFoundInRevision;
    }

    public DataConnectionAuthenticationInfoListViewModel getConnectionsFoundInRevision()
    {
        return m_connectionsFoundInRevision;
    }
}
