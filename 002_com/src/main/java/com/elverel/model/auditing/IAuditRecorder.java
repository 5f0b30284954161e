package com.elverel.model.auditing;

import java.util.List;

/**
 * Interface for the audit recorder.
 */
public interface IAuditRecorder extends IAuditService {

  /**
   * Determine whether or not events should be logged.
   *
   * @param logAll whether all events should be logged
   * @param objectNames list of object names
   */
  boolean isEnabled(boolean logAll, List<String> objectNames);
}
