/*
 * Exposes the favorites count from a flow's favorites info to the web client, reading it from the
 * wrapped object on each call.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.flows.IFlowFavoritesInfo;

public class FlowUsageInfoViewModel
{
    private final IFlowFavoritesInfo m_flowUsageInfo;

    public FlowUsageInfoViewModel( IFlowFavoritesInfo flowUsageInfo )
    {
        m_flowUsageInfo = flowUsageInfo;
    }

    public Long getFavoritesTotal()
    {
        return m_flowUsageInfo.getFavoritesTotal();
    }
}
