package com.elverel.art;

import java.util.HashMap;
import java.util.Map;

/**
 * Where an activity sits in its trace: the trace (root) id, its own id, the id of the activity that
 * sponsored it and its depth below the root, plus the context attributes it passes on to the
 * activities it sponsors.
 */
public final class ActivityContext
{
    private final String m_traceId;
    private final String m_activityId;
    private final String m_sponsorId;
    private final int m_depth;
    private final Map<String, String> m_attributes;

    public ActivityContext(String traceId, String activityId, String sponsorId, int depth, Map<String, String> attributes)
    {
        m_traceId = traceId;
        m_activityId = activityId;
        m_sponsorId = sponsorId;
        m_depth = depth;
        m_attributes = new HashMap<>(attributes);
    }

    public String getTraceId()
    {
        return m_traceId;
    }

    public String getActivityId()
    {
        return m_activityId;
    }

    /** Id of the sponsoring activity; empty for a root activity. */
    public String getSponsorId()
    {
        return m_sponsorId;
    }

    public int getDepth()
    {
        return m_depth;
    }

    /** A copy of the context attributes, free to change. */
    public Map<String, String> getAttributes()
    {
        return new HashMap<>(m_attributes);
    }

    @Override
    public String toString()
    {
        return "trace=" + m_traceId + " activity=" + m_activityId + " sponsor=" + m_sponsorId + " depth=" + m_depth;
    }
}
