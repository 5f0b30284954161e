package com.elverel.cluster.postgres.instance;

/**
 * Indicates that the startup of Postgres failed or was not able to
 * be completed.
 */
public class PostgresNotStartedException extends RuntimeException {
  /**
   * This is an unchecked exception, so start() and startImpl() can throw it without a throws
   * clause.
   */
  public PostgresNotStartedException(Throwable cause) {
    super(cause);
  }

  public PostgresNotStartedException(String message) {
    super(message);
  }

  public PostgresNotStartedException(String message, Throwable cause) {
    super(message, cause);
  }
}
