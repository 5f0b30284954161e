package com.elverel.cluster.postgres.instance.monitor;

import java.util.Date;

/** Interface to monitor Postgres DB performance and availability. */
public interface IPostgresMonitor extends Runnable {
  /**
   * Start periodically running simple queries against the local database.
   *
   * @throws Exception for potential IO operations
   */
  void start() throws Exception;

  /**
   * Gets the time of the last successful update.
   *
   * @return The time of last successful update
   */
  Date getLastUpdateTimestamp();

  /**
   * Gets the time of the last successful select.
   *
   * @return The time of last successful select
   */
  Date getLastSelectTimestamp();

  /**
   * Determine whether the monitoring query is considered (by using some heuristic) to be failing
   * often enough to trigger a restart.
   *
   * @return true if a restart should be attempted, else false.
   */
  boolean isMonitorQueryHealthy();

  /**
   * Stop periodically running simple queries against the local database.
   *
   * @throws Exception for potential IO operations
   */
  void stop() throws Exception;
}
