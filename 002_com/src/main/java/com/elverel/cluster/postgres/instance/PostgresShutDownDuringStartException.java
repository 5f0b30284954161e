package com.elverel.cluster.postgres.instance;

/**
 * Indicates that a shutdown was processed during the startup procedure.
 */
public class PostgresShutDownDuringStartException extends
    PostgresNotStartedException {
  /**
   * A catch of PostgresNotStartedException also catches this shutdown-during-start case.
   */
  public PostgresShutDownDuringStartException() {
    super("Shutdown was called during the postgres startup process");
  }

  public PostgresShutDownDuringStartException(String message) {
    super(message);
  }
}
