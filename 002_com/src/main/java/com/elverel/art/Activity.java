/*
 * Records one traced unit of work. Its ids and depth are fixed at construction from an optional
 * sponsor context, while its attributes and outcome change until finish(). Every change also goes
 * to the proxy when one exists. Mutators synchronize on the activity and do nothing once it is
 * finished; finish() takes it off the tracer's thread, closes the proxy and may log the record.
 */
package com.elverel.art;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity the tracer starts. Changes go to its proxy, when the tracer was configured with a
 * proxy factory; its end is logged when the tracer logs activities.
 */
final class Activity implements IActivity
{
    private static final Logger s_logger = LoggerFactory.getLogger(Activity.class);

    private final ActivityTracer m_tracer;
    private final String m_name;
    private final String m_traceId;
    private final String m_activityId;
    private final String m_sponsorId;
    private final int m_depth;
    private final Map<String, String> m_contextAttributes;
    private final Map<String, String> m_activityAttributes;
    private final Map<String, String> m_resultValues = new LinkedHashMap<>();
    private final long m_startNanos = System.nanoTime();
    private final IActivityContextProxy m_proxy;
    private String m_outcome = "success";
    private boolean m_finished;

    Activity(ActivityTracer tracer, String name, ActivityContext sponsor,
             Map<String, String> contextAttributes, Map<String, String> activityAttributes)
    {
        m_tracer = tracer;
        m_name = name;
        // A root starts a new trace whose id equals its own id, with an empty sponsor id and depth
        // 0; a child shares its sponsor's trace id one level deeper, so a sponsor at depth 2 gives
        // depth 3.
        m_activityId = newId();
        m_traceId = sponsor == null ? m_activityId : sponsor.getTraceId();
        m_sponsorId = sponsor == null ? "" : sponsor.getActivityId();
        m_depth = sponsor == null ? 0 : sponsor.getDepth() + 1;
        m_contextAttributes = new LinkedHashMap<>();
        if (sponsor != null)
        {
            // Sponsor attributes go in first, so that same-named attributes given to this activity
            // override them.
            m_contextAttributes.putAll(sponsor.getAttributes());
        }
        m_contextAttributes.putAll(contextAttributes);
        // Copied, so later changes to the builder's map do not reach this activity.
        m_activityAttributes = new LinkedHashMap<>(activityAttributes);

        // A null factory, as when the tracer disables Java tracing, leaves no proxy, and all
        // forwarding below is skipped.
        IActivityProxyFactory factory = tracer.getActivityProxyFactory();
        // The proxy gets its own copy of the activity attributes.
        m_proxy = factory == null ? null
                : factory.createActivityContextProxy(name, getActivityContext(), new LinkedHashMap<>(m_activityAttributes));
    }

    private static String newId()
    {
        // A random UUID as 32 hex characters with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Reads alternating names and values: ("a","1","b",null) puts only a=1, because pairs with a
     * null part are skipped, and an odd count such as three strings throws.
     */
    static void putPairs(Map<String, String> target, String... keysAndValues)
    {
        if (keysAndValues == null)
        {
            return;
        }
        if (keysAndValues.length % 2 != 0)
        {
            throw new IllegalArgumentException("Attributes must come as name/value pairs, got " + keysAndValues.length + " strings");
        }
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            if (keysAndValues[i] != null && keysAndValues[i + 1] != null)
            {
                target.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
    }

    IActivityContextProxy getProxy()
    {
        return m_proxy;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public synchronized ActivityContext getActivityContext()
    {
        // Built fresh on each call; the context copies the attributes, so callers get a snapshot.
        return new ActivityContext(m_traceId, m_activityId, m_sponsorId, m_depth, m_contextAttributes);
    }

    @Override
    public synchronized IActivity addContextAttributes(String... keysAndValues)
    {
        Map<String, String> added = new LinkedHashMap<>();
        putPairs(added, keysAndValues);
        return addContextAttributes(added);
    }

    @Override
    public synchronized IActivity addContextAttributes(Map<String, String> attributes)
    {
        // Ignored after finish, and an empty map is not forwarded to the proxy.
        if (!m_finished && !attributes.isEmpty())
        {
            m_contextAttributes.putAll(attributes);
            if (m_proxy != null)
            {
                m_proxy.putContextAttributes(new LinkedHashMap<>(attributes));
            }
        }
        return this;
    }

    @Override
    public synchronized IActivity addActivityAttributes(String... keysAndValues)
    {
        Map<String, String> added = new LinkedHashMap<>();
        putPairs(added, keysAndValues);
        if (!m_finished && !added.isEmpty())
        {
            m_activityAttributes.putAll(added);
            if (m_proxy != null)
            {
                m_proxy.putActivityAttributes(added);
            }
        }
        return this;
    }

    @Override
    public synchronized void fail(String returnKey, String... resultValues)
    {
        if (m_finished)
        {
            return;
        }
        // A later fail, failException or cancel before finish replaces the outcome, while result
        // values accumulate; fail("timeout") gives failure:timeout.
        m_outcome = "failure:" + returnKey;
        Map<String, String> results = new LinkedHashMap<>();
        putPairs(results, resultValues);
        m_resultValues.putAll(results);
        if (m_proxy != null)
        {
            m_proxy.fail(returnKey, results);
        }
    }

    @Override
    public synchronized void failException(Throwable exception)
    {
        if (m_finished || exception == null)
        {
            return;
        }
        m_outcome = "exception:" + exception.getClass().getName();
        // String.valueOf turns a null message into the text null rather than failing.
        m_resultValues.put("exception-message", String.valueOf(exception.getMessage()));
        if (m_proxy != null)
        {
            m_proxy.failException(exception.getClass().getName(), String.valueOf(exception.getMessage()));
        }
    }

    @Override
    public synchronized void cancel(String... resultValues)
    {
        if (m_finished)
        {
            return;
        }
        m_outcome = "cancelled";
        Map<String, String> results = new LinkedHashMap<>();
        putPairs(results, resultValues);
        m_resultValues.putAll(results);
        if (m_proxy != null)
        {
            m_proxy.cancel(results);
        }
    }

    @Override
    public void finish()
    {
        // Only the flag flip holds the lock: a second finish returns early, while deactivation,
        // proxy close and logging run outside it.
        synchronized (this)
        {
            if (m_finished)
            {
                return;
            }
            m_finished = true;
        }
        // This takes effect only on the thread where this activity is the active one.
        m_tracer.deactivateActivity(this);
        if (m_proxy != null)
        {
            m_proxy.close();
        }
        if (m_tracer.isLoggingActivities() && s_logger.isInfoEnabled())
        {
            // Elapsed time runs from construction, in whole milliseconds: 2,500,000 ns logs as 2.
            s_logger.info("activity={} {} outcome={} elapsedMs={} context={} attributes={} results={}",
                    m_name, getActivityContext(), m_outcome, (System.nanoTime() - m_startNanos) / 1_000_000,
                    m_contextAttributes, m_activityAttributes, m_resultValues);
        }
    }

    @Override
    public synchronized boolean isFinished()
    {
        return m_finished;
    }
}
