/*
 * Exposes the Spring Environment as a key/value configuration and tells registered components when
 * keys they watch change. Lookups go straight to the Environment, so they see whichever property
 * source wins there, and keySet gathers the names listed by every enumerable source. Each
 * component has one Watch holding the last seen value of each of its keys; a single daemon thread,
 * started on the first registration, re-reads those keys on a fixed delay and gives a changed
 * component's listener a snapshot of the whole configuration. m_watches and each Watch's value map
 * have separate locks, taken in that order when registering.
 */
package com.elverel.tabadmin.configuration;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertySource;

//
// CLASS:           SpringEnvironmentConfigurationFacade
//
// NAME:            SpringEnvironmentConfigurationFacade
//
// DESCRIPTION:     A wrapper around the configuration given by the Spring 
//                  configuration system.
//
// IMPLEMENTATION:  The current implementation simply returns the environment
//                  data indexed by the key. Watched keys are compared with their
//                  values of the last look every few seconds; a listener is told
//                  the whole configuration when one of its keys changed.
//

public class SpringEnvironmentConfigurationFacade implements IConfiguration
{
    @Autowired
    public SpringEnvironmentConfigurationFacade(Environment env)
    {
        m_env = env;
    }

    @Override
    public String getProperty(String key)
    {
        return m_env.getProperty(key);
    }

    @Override
    public Set<String> keySet()
    {
        // The TreeSet sorts names and drops duplicates when a key is listed by several sources. An
        // Environment that isn't a ConfigurableEnvironment, or a source that can't list its names,
        // adds nothing, so such keys are still readable through getProperty but absent here.
        Set<String> keys = new TreeSet<>();
        if (m_env instanceof ConfigurableEnvironment)
        {
            for (PropertySource<?> source : ((ConfigurableEnvironment) m_env).getPropertySources())
            {
                if (source instanceof EnumerablePropertySource)
                {
                    for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames())
                    {
                        keys.add(name);
                    }
                }
            }
        }
        return keys;
    }

    @Override
    public void watchTheseProperties(Set<String> toBeWatched, IPropertiesChangeListener listener,
                                     String appComponent)
    {
        synchronized (m_watches)
        {
            // A component that already has a watch keeps its first listener; the new listener is
            // ignored and only its keys are added to the watched set.
            Watch watch = m_watches.computeIfAbsent(appComponent, component -> new Watch(listener));
            synchronized (watch.m_values)
            {
                for (String key : toBeWatched)
                {
                    // The current value becomes the baseline, so a change is measured from
                    // registration; a key unset now is recorded as null and any later value counts
                    // as a change.
                    watch.m_values.put(key, getProperty(key));
                }
            }
            // Checked under the m_watches lock so only one poller is created; it is never shut
            // down, even after stopWatching removes the last watch, and the daemon flag keeps it
            // from holding the JVM open.
            if (m_poller == null)
            {
                m_poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "configuration-watcher");
                    thread.setDaemon(true);
                    return thread;
                });
                // The first check runs five seconds after the first registration and each later
                // one five seconds after the previous check ends, so a slow listener delays checks
                // instead of overlapping them.
                m_poller.scheduleWithFixedDelay(this::checkWatchedProperties, POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS);
            }
        }
    }

    @Override
    public void stopWatching(String appComponent)
    {
        synchronized (m_watches)
        {
            m_watches.remove(appComponent);
        }
    }

    private void checkWatchedProperties()
    {
        Map<String, Watch> watches;
        synchronized (m_watches)
        {
            // Working on a copy lets listeners run without holding m_watches, so registration and
            // stopWatching aren't blocked by a slow listener; a watch removed after the copy may
            // still get this one check.
            watches = new HashMap<>(m_watches);
        }
        for (Map.Entry<String, Watch> entry : watches.entrySet())
        {
            Watch watch = entry.getValue();
            boolean changed = false;
            synchronized (watch.m_values)
            {
                for (Map.Entry<String, String> value : watch.m_values.entrySet())
                {
                    String current = getProperty(value.getKey());
                    if (!Objects.equals(current, value.getValue()))
                    {
                        // The stored value is updated before the listener runs, so each change is
                        // reported once even if the listener fails.
                        value.setValue(current);
                        changed = true;
                    }
                }
            }
            if (changed)
            {
                try
                {
                    // The listener gets every known key, not only the changed ones, and is called
                    // outside the value lock.
                    watch.m_listener.onPropertiesUpdate(toProperties());
                }
                catch (Exception e)
                {
                    // Catching here keeps one failing listener from skipping the others in this
                    // pass; an exception escaping the task would also cancel every later run of a
                    // fixed-delay schedule.
                    s_logger.warn("The configuration listener of {} failed", entry.getKey(), e);
                }
            }
        }
    }

    private Properties toProperties()
    {
        Properties properties = new Properties();
        for (String key : keySet())
        {
            String value = getProperty(key);
            // Properties is a Hashtable and rejects null values, so a listed name that resolves to
            // null is left out.
            if (value != null)
            {
                properties.setProperty(key, value);
            }
        }
        return properties;
    }

    private static final class Watch
    {
        private final IPropertiesChangeListener m_listener;
        private final Map<String, String> m_values = new HashMap<>();

        private Watch(IPropertiesChangeListener listener)
        {
            m_listener = listener;
        }
    }

    private static final Logger s_logger = LoggerFactory.getLogger(SpringEnvironmentConfigurationFacade.class);
    private static final long POLL_SECONDS = 5;

    private final Map<String, Watch> m_watches = new HashMap<>();
    private ScheduledExecutorService m_poller;

    private Environment m_env;
}
