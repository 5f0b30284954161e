/*
 * Maps each job state to the text stored in the status column; TRANSIENT_FAILURE and
 * SYSTEM_FAILURE store shortened values.
 */
package com.elverel.recommendations.datamonitoring.db;

public enum JobStatus {
  STARTED("STARTED"),
  SUCCEEDED("SUCCEEDED"),
  FAILED("FAILED"),
  REJECTED("REJECTED"),
  TRANSIENT_FAILURE("TRANSIENT"),
  SYSTEM_FAILURE("SYSTEM");

  private final String m_dbValue;

  private JobStatus(String dbValue) {
    m_dbValue = dbValue;
  }

  public String getDBValue() {
    return m_dbValue;
  }
}
