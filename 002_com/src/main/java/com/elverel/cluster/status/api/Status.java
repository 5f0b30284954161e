package com.elverel.cluster.status.api;

/**
 * The status of the node's cluster services: the aggregate (RUNNING, DEGRADED or STOPPED) and one
 * line per service.
 */
public class Status
{
    private final String m_aggregateStatus;
    private final String m_detailedStatus;

    public Status(String aggregateStatus, String detailedStatus)
    {
        m_aggregateStatus = aggregateStatus;
        m_detailedStatus = detailedStatus;
    }

    public String getAggregateStatus()
    {
        return m_aggregateStatus;
    }

    public String getDetailedStatus()
    {
        return m_detailedStatus;
    }

    @Override
    public String toString()
    {
        return m_aggregateStatus + System.lineSeparator() + m_detailedStatus;
    }
}
