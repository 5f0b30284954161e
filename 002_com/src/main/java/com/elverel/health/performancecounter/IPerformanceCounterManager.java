package com.elverel.health.performancecounter;

/**
 * Groups performance counters into named collections and publishes a collection once its
 * monitoring starts.
 */
public interface IPerformanceCounterManager
{
    void createPerformanceCounterCollection(String collectionName);

    void registerPerformanceCounter(PerformanceCounter counter, String collectionName);

    void startMonitoring(String collectionName);
}
