package com.elverel.db.datasource.db.selector;

/**
 * Watches service discovery and tells its consumer which instance is the current target.
 */
public interface IServiceLeaderSelector
{
    /** Must be set before start(). */
    void setConsumer(IServiceLeaderConsumer consumer);

    void start();

    void stop();
}
