/*
 * Holds one process-wide set of performance counters in the "DataServer" collection. getInstance
 * creates that instance lazily, using double-checked locking on a volatile field. initialize must
 * run once with a counter manager before newRequest, because it creates the request counter that
 * newRequest increments. Initialization registers that increasing counter plus one polling counter
 * for each name the native Counters class reports, then starts monitoring the collection.
 */
package com.elverel.controller.dataserver;

import com.google.common.base.Supplier;
import com.elverel.health.performancecounter.IPerformanceCounterManager;
import com.elverel.health.performancecounter.IncreasingPerformanceCounter;
import com.elverel.health.performancecounter.PollingPerformanceCounter;
import com.elverel.nativeapi.dataserver.dll.Counters;

import java.util.List;

public final class DataServerPerformanceCounters {
    private final String m_collectionName = "DataServer";
    private IPerformanceCounterManager m_performanceCounterManager;
    private IncreasingPerformanceCounter m_numberOfRequests;

    private volatile static DataServerPerformanceCounters s_instance = null;
    private static final Object LOCKER = new Object();

    private final class NativeClientSupplier implements Supplier<Long> {
        private final String m_name;

        public NativeClientSupplier(String name) {
            m_name = name;
        }

        @Override
        public Long get() {
            // Called when the polling counter samples; the value is read from Counters by name on
            // each call and is not stored here.
            return Counters.Get(m_name);
        }
    }

    public static DataServerPerformanceCounters getInstance()
    {
        if (s_instance == null) {
            synchronized (LOCKER) {
                if (s_instance == null) {
                    s_instance = new DataServerPerformanceCounters();
                }
            }
        }

        return s_instance;
    }

    public void initialize(IPerformanceCounterManager performanceCounterManager) {
        m_performanceCounterManager = performanceCounterManager;
        m_numberOfRequests = new IncreasingPerformanceCounter("RequestsCount", "The number of requests");
        m_performanceCounterManager.createPerformanceCounterCollection(m_collectionName);
        m_performanceCounterManager.registerPerformanceCounter(m_numberOfRequests, m_collectionName);

        List<String> names = Counters.GetRegisteredCounterNames();
        for (String name : names) {
            m_performanceCounterManager.registerPerformanceCounter(
                new PollingPerformanceCounter(
                    name,
                    "Native Performance Counter",
                    new NativeClientSupplier(name)),
                m_collectionName);
        }

        m_performanceCounterManager.startMonitoring(m_collectionName);
    }

    public void newRequest() {
        // Throws NullPointerException if initialize has not run, since the counter is created
        // there.
        m_numberOfRequests.increment();
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DataServerPerformanceCounters() { }
}
