package com.elverel.cluster.postgres.instance;

import com.elverel.cluster.status.PostgresState;

import java.util.Date;

/**
 * Provides control over a Postgres process running on the local host
 */
public interface IPostgresInstance {

  /**
   * The database role that this object manages
   */
  public enum PostgresRole { MASTER, SLAVE };

  /**
   * Gets the timestamp of the last successful update query of the Postgres
   * server. This call is not synchronized, so a true result may only happen
   * for a moment, but make no guarantees about Postgres health.
   *
   * @return The timestamp or null if it has never been set
   */
  Date getLastUpdateTimestamp();

  /**
   * Gets the timestamp of the last successful select query of the Postgres
   * server. This call is not synchronized, so a true result may only happen
   * for a moment, but make no guarantees about Postgres health.
   *
   * @return The timestamp or null if it has never been set
   */
  Date getLastSelectTimestamp();

  /**
   * Starts the Postgres process
   *
   * @throws PostgresNotStartedException If the startup process fails
   */
  void start();

  /**
   * Stops the Postgres instance.
   */
  void stop();

  /**
   * Get the Pid of the postgres process.
   *
   * @return -1 if the process is not currently running.
   */
  int getPid();

  /**
   * Get whether the Postgres instance thinks it is functional
   *
   * @return true if the instance is currently running
   */
  boolean isRunning();
  /**
   * Get the state that this instance has published
   *
   * @return a pgsql state
   */
  PostgresState getState();

  /**
   * Get whether or not the monitoring query is currently healthy according to
   * this instance
   *
   * @return true if the monitoring query is healthy, false if it is not or if
   *         there is no monitor
   */
  boolean isMonitorQueryHealthy();

  /**
   * The database role served by this instance.
   *
   * @return {@code PostgresRole.MASTER} if this is a master instance, or
   *         {@code PostgresRole.SLAVE} if it is a slave secondary instance.
   */
  PostgresRole getRole();
}
