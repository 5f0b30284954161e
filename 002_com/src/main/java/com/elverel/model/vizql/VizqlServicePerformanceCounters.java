/*
 * Process-wide singleton that registers the VizQL service performance counters with a counter
 * manager and updates them. initialize creates the managed counters and the counter collection,
 * registers each managed counter, then wraps every counter name reported by the native layer in a
 * polling counter. Monitoring starts only after every counter is registered. The queue methods are
 * meant to be called in pairs so the in-queue counters go up on enqueue and down on dequeue. Every
 * update method except incrementStickySessionExternalCacheHits dereferences its counter without a
 * check, so initialize must run first.
 */
package com.elverel.model.vizql;

import com.google.common.base.Supplier;
import com.elverel.health.performancecounter.IPerformanceCounterManager;
import com.elverel.health.performancecounter.LongPerformanceCounter;
import com.elverel.health.performancecounter.PollingPerformanceCounter;
import com.elverel.nativeapi.dll.Counters;

import java.util.List;

public final class VizqlServicePerformanceCounters
{
    private final String m_collectionName = "VizqlService";
    
    private IPerformanceCounterManager m_performanceCounterManager;
    
    private LongPerformanceCounter m_numberOfActiveSessions;
    private LongPerformanceCounter m_inQueueAssociateExtractWithSession;
    private LongPerformanceCounter m_inQueueRecordViewStats;
    private LongPerformanceCounter m_bootstrapsDeferred;
    private LongPerformanceCounter m_bootstrapsDeferredThenPerformed;
    private LongPerformanceCounter m_stickySessionExternalCacheHits;

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly built instance.
     */
    private static volatile VizqlServicePerformanceCounters s_instance;
    private final static Object LOCKER = new Object();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static VizqlServicePerformanceCounters getInstance()
    {
        if (s_instance == null)
        {
            synchronized (LOCKER)
            {
                if (s_instance == null)
                {
                    s_instance = new VizqlServicePerformanceCounters();
                }
            }
        }
        return s_instance;
    }
    
    /**
     * Calling this twice would create and register a second set of counters under the same
     * collection name.
     */
    public void initialize(IPerformanceCounterManager performanceCounterManager)
    {
        
        m_performanceCounterManager = performanceCounterManager;

        m_inQueueAssociateExtractWithSession = new LongPerformanceCounter(
                "InQueueAssociateExtractWithSession",
                "The number of 'AssociateExtractWithSession' tasks in queue" );

        m_inQueueRecordViewStats = new LongPerformanceCounter(
                "InQueueRecordViewStats",
                "The number of 'RecordViewStats' tasks in queue" );

        m_bootstrapsDeferred = new LongPerformanceCounter(
                "BootstrapsDeferred",
                "The number of bootstraps that were deferred" );

        m_bootstrapsDeferredThenPerformed = new LongPerformanceCounter(
                "BootstrapsDeferredThenPerformed",
                "The number of bootstraps deferred earlier and performed later on further client requests" );

        m_stickySessionExternalCacheHits = new LongPerformanceCounter(
                "StickySessionExternalCacheHits",
                "Number of hits for sticky session key in external cache" );

        // The collection must exist before counters are registered into it.
        m_performanceCounterManager.createPerformanceCounterCollection(m_collectionName);
        m_performanceCounterManager.registerPerformanceCounter(m_inQueueAssociateExtractWithSession, m_collectionName);
        m_performanceCounterManager.registerPerformanceCounter(m_inQueueRecordViewStats, m_collectionName);
        m_performanceCounterManager.registerPerformanceCounter(m_bootstrapsDeferred, m_collectionName);
        m_performanceCounterManager.registerPerformanceCounter(m_bootstrapsDeferredThenPerformed, m_collectionName);
        m_performanceCounterManager.registerPerformanceCounter(m_stickySessionExternalCacheHits, m_collectionName);

        // Native counter names are read once here; a counter the native side registers later is
        // not picked up.
        List<String> names = Counters.GetRegisteredCounterNames();
        for( String name: names )
        {
            m_performanceCounterManager.registerPerformanceCounter(
                new PollingPerformanceCounter(name, "Native Performance Counter", new NativeClientSupplier(name)),
                m_collectionName);
        }

        // Started last, after all managed and native counters are registered into the collection.
        m_performanceCounterManager.startMonitoring(m_collectionName);
    }
    
    public void queueAssociateExtractWithSession()
    {
        m_inQueueAssociateExtractWithSession.increment();
    }
    
    public void unqueueAssociateExtractWithSession()
    {
        // Pairs with queueAssociateExtractWithSession; an unmatched call leaves the in-queue count
        // too low.
        m_inQueueAssociateExtractWithSession.decrement();
    }
    
    public void queueRecordViewStats()
    {
        m_inQueueRecordViewStats.increment();
    }
    
    public void unqueueRecordViewStats()
    {
        m_inQueueRecordViewStats.decrement();
    }

    public void incrementBootstrapsDeferred()
    {
        m_bootstrapsDeferred.increment();
    }

    public void incrementBootstrapsDeferredThenPerformed()
    {
        m_bootstrapsDeferredThenPerformed.increment();
    }

    public void incrementStickySessionExternalCacheHits()
    {
        // This null check makes the method a no-op before initialize has run, unlike the other
        // update methods.
        if(m_stickySessionExternalCacheHits != null)
        {
            m_stickySessionExternalCacheHits.increment();
        }
    }
    
    /**
     * Private so the only instance comes from getInstance.
     */
    private VizqlServicePerformanceCounters
    ()
    {
    }

    /**
     * Supplies a native counter's value to its polling counter, looked up by name each time the
     * counter is polled.
     */
    private final class NativeClientSupplier implements Supplier<Long>
    {
        private final String m_name;

        public NativeClientSupplier( String name )
        {
            m_name = name;
        }

        @Override
        public Long get()
        {
            // Reads the current native value for this name at the moment of the poll; nothing is
            // cached.
            return Counters.Get( m_name );
        }
    }
}
