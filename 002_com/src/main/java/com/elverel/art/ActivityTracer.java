package com.elverel.art;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Starts activities and keeps track of the one active on each thread. There is one tracer per
 * process, set up by {@link #configure(Configuration)}.
 */
public final class ActivityTracer
{
    /** Names of the carrier attributes that pass a context on. */
    public static final String TRACE_ID_KEY = "x-art-trace-id";
    public static final String SPONSOR_ID_KEY = "x-art-sponsor-id";
    public static final String DEPTH_KEY = "x-art-depth";

    /** Settings of the tracer; set the fields, then pass it to configure(). */
    public static class Configuration
    {
        /** Creates the twin of each activity, or null for none. */
        public IActivityProxyFactory activityProxyFactory;
        /** Whether each finished activity is logged. */
        public boolean logActivities;
        /** Whether the activities are not traced in Java at all: no twin is created. */
        public boolean disableArtJava;
    }

    private static volatile ActivityTracer s_instance = new ActivityTracer(new Configuration());

    private final IActivityProxyFactory m_proxyFactory;
    private final boolean m_logActivities;
    private final ThreadLocal<IActivity> m_active = new ThreadLocal<>();

    private ActivityTracer(Configuration configuration)
    {
        m_proxyFactory = configuration.disableArtJava ? null : configuration.activityProxyFactory;
        m_logActivities = configuration.logActivities;
    }

    public static synchronized void configure(Configuration configuration)
    {
        s_instance = new ActivityTracer(configuration);
    }

    public static ActivityTracer instance()
    {
        return s_instance;
    }

    IActivityProxyFactory getActivityProxyFactory()
    {
        return m_proxyFactory;
    }

    boolean isLoggingActivities()
    {
        return m_logActivities;
    }

    public ActivityBuilder getActivityBuilder(String name)
    {
        return new ActivityBuilder(this, name);
    }

    public Optional<IActivity> getActiveActivity()
    {
        return Optional.ofNullable(m_active.get());
    }

    /** The active activity, or one that ignores everything done to it. */
    public IActivity getActiveActivityOrNoOp()
    {
        IActivity active = m_active.get();
        return active != null ? active : NoOpActivity.INSTANCE;
    }

    /** Makes the activity the active one of the current thread. */
    public void activateActivity(IActivity activity)
    {
        if (activity == null || activity == NoOpActivity.INSTANCE)
        {
            return;
        }
        IActivity previous = m_active.get();
        if (previous == activity)
        {
            return;
        }
        if (previous instanceof Activity && ((Activity) previous).getProxy() != null)
        {
            ((Activity) previous).getProxy().detachFromThread();
        }
        m_active.set(activity);
        if (activity instanceof Activity && ((Activity) activity).getProxy() != null)
        {
            ((Activity) activity).getProxy().attachToThread();
        }
    }

    /** Takes the activity off the current thread, if it is the active one there. */
    public void deactivateActivity(IActivity activity)
    {
        if (activity != null && m_active.get() == activity)
        {
            m_active.remove();
            if (activity instanceof Activity && ((Activity) activity).getProxy() != null)
            {
                ((Activity) activity).getProxy().detachFromThread();
            }
        }
    }

    /** The sponsor context a carrier brings, if it brings one. */
    public Optional<ActivityContext> extractContext(ICarrier carrier)
    {
        Map<String, List<String>> attributes = carrier.getAttributes();
        String traceId = first(attributes, TRACE_ID_KEY);
        String sponsorId = first(attributes, SPONSOR_ID_KEY);
        if (traceId == null || sponsorId == null)
        {
            return Optional.empty();
        }
        int depth = 0;
        String depthValue = first(attributes, DEPTH_KEY);
        if (depthValue != null)
        {
            try
            {
                depth = Integer.parseInt(depthValue.trim());
            }
            catch (NumberFormatException e)
            {
                depth = 0;
            }
        }
        return Optional.of(new ActivityContext(traceId, sponsorId, "", depth, Collections.emptyMap()));
    }

    /** Puts the context into the carrier, for the activities it sponsors elsewhere. */
    public void injectContext(ICarrier carrier, ActivityContext context)
    {
        carrier.put(TRACE_ID_KEY, context.getTraceId());
        carrier.put(SPONSOR_ID_KEY, context.getActivityId());
        carrier.put(DEPTH_KEY, Integer.toString(context.getDepth()));
    }

    private static String first(Map<String, List<String>> attributes, String key)
    {
        for (Map.Entry<String, List<String>> entry : attributes.entrySet())
        {
            if (key.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty())
            {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
