package com.elverel.art;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an activity. Without a sponsor context the activity that is active on the thread, if
 * any, sponsors it; with neither it is the root of a new trace.
 */
public class ActivityBuilder
{
    private final ActivityTracer m_tracer;
    private final String m_name;
    private final Map<String, String> m_contextAttributes = new LinkedHashMap<>();
    private final Map<String, String> m_activityAttributes = new LinkedHashMap<>();
    private ActivityContext m_sponsor;

    ActivityBuilder(ActivityTracer tracer, String name)
    {
        m_tracer = tracer;
        m_name = name;
    }

    public ActivityBuilder addSponsorContext(ActivityContext sponsor)
    {
        m_sponsor = sponsor;
        return this;
    }

    public ActivityBuilder addContextAttributes(String... keysAndValues)
    {
        Activity.putPairs(m_contextAttributes, keysAndValues);
        return this;
    }

    public ActivityBuilder addActivityAttributes(String... keysAndValues)
    {
        Activity.putPairs(m_activityAttributes, keysAndValues);
        return this;
    }

    /** Starts the activity and makes it the active one of the current thread. */
    public IActivity buildAndStartActivity()
    {
        ActivityContext sponsor = m_sponsor;
        if (sponsor == null)
        {
            sponsor = m_tracer.getActiveActivity().map(IActivity::getActivityContext).orElse(null);
        }
        Activity activity = new Activity(m_tracer, m_name, sponsor, m_contextAttributes, m_activityAttributes);
        m_tracer.activateActivity(activity);
        return activity;
    }
}
