/*
 * Runs one delegate over each key of a list and keeps failures separate. An exception from one key
 * is logged and passed to the exception recorder given at construction, and the loop goes on with
 * the next key, so one bad key never stops the batch.
 */
package com.elverel.api.webclient.util;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchedActionExecutor<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(BatchedActionExecutor.class);

  private IWebClientExceptionRecorder<T> m_exceptionRecorder;

  public BatchedActionExecutor(IWebClientExceptionRecorder<T> exceptionRecorder) {
    m_exceptionRecorder = exceptionRecorder;
  }

  /**
   * Uses the delegate to apply the specified action on each object in the given list.
   */
  public void apply(IWebClientActionDelegate<T> action, List<T> keys) {
    apply(m_exceptionRecorder, action, keys);
  }

  private void apply(IWebClientExceptionRecorder<T> exceptionRecorder, IWebClientActionDelegate<T> action,
      List<T> keys) {
    for (T key : keys) {
      try {
        action.applyTo(key);
      }
      catch (Exception ex) {
        // A null key is printed as (null), so building the log message cannot throw a second
        // exception inside the handler.
        LOGGER.error("Exception raised by call target for key [" + ((null == key) ? ("(null)") : (key.toString())) +
            "]: " + ex.getMessage(), ex);
        exceptionRecorder.recordException(key, ex);
      }
    }
  }
}
