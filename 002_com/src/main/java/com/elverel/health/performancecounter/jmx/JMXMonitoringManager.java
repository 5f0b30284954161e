/*
 * Hands out an IPerformanceCounterManager whose calls must come in order: create a collection,
 * register counters into it, then start monitoring it. Starting a collection registers one dynamic
 * MBean for it in the health domain, and that MBean reads the same live counter list, so counters
 * registered afterwards still appear in its values and attribute info. Registering into or
 * starting a name that was never created throws IllegalStateException. Shutdown unregisters every
 * name that was published.
 */
package com.elverel.health.performancecounter.jmx;

import com.elverel.health.performancecounter.IPerformanceCounterManager;
import com.elverel.health.performancecounter.PerformanceCounter;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PreDestroy;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Publishes performance counter collections over JMX: each collection whose monitoring started is
 * one MBean whose read-only attributes are its counters.
 */
@Component
public class JMXMonitoringManager
{
    private static final Logger LOG = LoggerFactory.getLogger(JMXMonitoringManager.class);
    private static final String DOMAIN = "com.elverel.health";

    private final MBeanServer m_server;
    /**
     * Maps each collection name to its counters; the copy-on-write lists let MBean reads iterate
     * while counters are being added.
     */
    private final Map<String, List<PerformanceCounter>> m_collections = new ConcurrentHashMap<>();
    /**
     * Records every published name so shutdown can remove them; starting a collection twice
     * appends its name twice, which the isRegistered check in shutdown absorbs.
     */
    private final List<ObjectName> m_registered = new CopyOnWriteArrayList<>();
    private final IPerformanceCounterManager m_manager = new Manager();

    public JMXMonitoringManager()
    {
        // This constructor publishes to the platform MBean server, while the other one lets a
        // caller supply a different server.
        this(ManagementFactory.getPlatformMBeanServer());
    }

    public JMXMonitoringManager(MBeanServer server)
    {
        m_server = server;
    }

    public IPerformanceCounterManager getPerformanceCounterManager()
    {
        return m_manager;
    }

    @PreDestroy
    public void shutdown()
    {
        // Each name is unregistered in its own try block, so one failure is logged as a warning
        // and the remaining names are still removed.
        for (ObjectName name : m_registered) {
            try {
                if (m_server.isRegistered(name)) {
                    m_server.unregisterMBean(name);
                }
            } catch (JMException e) {
                LOG.warn("Could not unregister {}", name, e);
            }
        }
        m_registered.clear();
    }

    private List<PerformanceCounter> collection(String collectionName)
    {
        List<PerformanceCounter> counters = m_collections.get(collectionName);
        // Reached when createPerformanceCounterCollection was not called first for this name.
        if (counters == null) {
            throw new IllegalStateException("No performance counter collection named " + collectionName);
        }
        return counters;
    }

    private final class Manager implements IPerformanceCounterManager
    {
        @Override
        public void createPerformanceCounterCollection(String collectionName)
        {
            // putIfAbsent makes creating an existing collection again a no-op that keeps its
            // counters.
            m_collections.putIfAbsent(collectionName, new CopyOnWriteArrayList<>());
        }

        @Override
        public void registerPerformanceCounter(PerformanceCounter counter, String collectionName)
        {
            // Duplicates are not rejected, and if two counters share a name, getAttribute returns
            // the value of the first one registered.
            collection(collectionName).add(counter);
        }

        @Override
        public void startMonitoring(String collectionName)
        {
            List<PerformanceCounter> counters = collection(collectionName);
            try {
                // Quoting lets any collection name form a valid key, so a collection named web is
                // published as com.elverel.health:name="web".
                ObjectName name = new ObjectName(DOMAIN, "name", ObjectName.quote(collectionName));
                // Starting a collection again replaces its earlier MBean instead of failing
                // because the name already exists.
                if (m_server.isRegistered(name)) {
                    m_server.unregisterMBean(name);
                }
                m_server.registerMBean(new CollectionMBean(collectionName, counters), name);
                m_registered.add(name);
            } catch (JMException e) {
                // On failure the counters keep counting but are not visible over JMX, and the name
                // is not added for shutdown.
                LOG.error("Could not publish performance counters of {}", collectionName, e);
            }
        }
    }

    private static final class CollectionMBean implements DynamicMBean
    {
        private final String m_collectionName;
        private final List<PerformanceCounter> m_counters;

        CollectionMBean(String collectionName, List<PerformanceCounter> counters)
        {
            m_collectionName = collectionName;
            m_counters = counters;
        }

        @Override
        public Object getAttribute(String attribute) throws AttributeNotFoundException
        {
            for (PerformanceCounter counter : m_counters) {
                if (counter.getName().equals(attribute)) {
                    // The long value is boxed, which matches the "long" type declared for every
                    // attribute in getMBeanInfo.
                    return counter.getValue();
                }
            }
            throw new AttributeNotFoundException(attribute);
        }

        @Override
        public void setAttribute(Attribute attribute) throws AttributeNotFoundException
        {
            // Any attempt to write an attribute is refused.
            throw new AttributeNotFoundException("Performance counters are read-only: " + attribute.getName());
        }

        @Override
        public AttributeList getAttributes(String[] attributes)
        {
            AttributeList list = new AttributeList();
            for (String attribute : attributes) {
                try {
                    list.add(new Attribute(attribute, getAttribute(attribute)));
                } catch (AttributeNotFoundException e) {
                    // unknown names are left out, as DynamicMBean allows
                }
            }
            return list;
        }

        @Override
        public AttributeList setAttributes(AttributeList attributes)
        {
            // Returning an empty list reports that no attribute was set.
            return new AttributeList();
        }

        @Override
        public Object invoke(String actionName, Object[] params, String[] signature)
        {
            throw new UnsupportedOperationException(actionName);
        }

        @Override
        public MBeanInfo getMBeanInfo()
        {
            List<MBeanAttributeInfo> infos = new ArrayList<>();
            for (PerformanceCounter counter : m_counters) {
                // Each counter is declared as a readable, non-writable long attribute that is not
                // an is-getter.
                infos.add(new MBeanAttributeInfo(counter.getName(), "long", counter.getDescription(), true, false, false));
            }
            // The MBean declares no constructors, operations or notifications, which matches
            // invoke always throwing.
            return new MBeanInfo(CollectionMBean.class.getName(), "Performance counters of " + m_collectionName,
                    infos.toArray(new MBeanAttributeInfo[0]), null, null, null);
        }
    }
}
