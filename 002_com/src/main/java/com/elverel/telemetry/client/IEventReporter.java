package com.elverel.telemetry.client;

/** Reports usage events; reporting never throws and never blocks on the network. */
public interface IEventReporter
{
    void report(ProductUsageEvent event);

    /** Reports the event only from a server installed by the customer, and only when it has a cluster id. */
    void reportEventOnPremOnly(ProductUsageEvent event);

    /** Reports the event only from a server installed by the customer. */
    void reportEventOnPremOnlyIgnoreClusterIdCheck(ProductUsageEvent event);

    boolean isPreRelease();
}
