package com.elverel.domain.content.util;

/**
 * Sends cleanups to the given helper, or to a local one when given null. Success and close act
 * only on the local one.
 */
public class CleanupOnFailureHelperWrapper implements ICleanupOnFailureHelper {

  ICleanupOnFailureHelper m_wrapped;

  // If given a null wrapped class, provide a local execution context
  CleanupOnFailureHelper m_local;

  /**
   * m_local stays null whenever a helper is given.
   */
  public CleanupOnFailureHelperWrapper(ICleanupOnFailureHelper wrapped) {
    m_wrapped = wrapped;

    if (wrapped == null) {
      m_local = new CleanupOnFailureHelper();
    }
  }

  @Override
  public void add(Runnable cleanup) {
    if (m_wrapped != null) {
      m_wrapped.add(cleanup);
    } else {
      m_local.add(cleanup);
    }
  }

  @Override
  public void setOperationSucceeded() {
    // only local execution is handled here; a wrapped helper manages its own cleanup
    if (m_local != null) {
      m_local.setOperationSucceeded();
    }
  }

  @Override
  public void close() {
    // a wrapped helper does its own cleanup
    if (m_local != null) {
      m_local.close();
    }
  }

}
