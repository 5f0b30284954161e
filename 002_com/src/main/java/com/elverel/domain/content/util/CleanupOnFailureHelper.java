/*
 * Collects cleanup actions and, on close, runs them newest first unless the operation was marked
 * successful, logging and continuing past any that throw.
 */
package com.elverel.domain.content.util;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanupOnFailureHelper implements ICleanupOnFailureHelper {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(CleanupOnFailureHelper.class);

  private boolean m_succeeded;
  private final List<Runnable> m_entries = new LinkedList<>();

  @Override
  public void add(Runnable cleanup) {
    // Inserting at the head makes close run cleanups in reverse order of registration: add A then
    // B, and B runs before A.
    m_entries.add(0, cleanup);
  }

  @Override
  public void setOperationSucceeded() {
    m_succeeded = true;
  }

  @Override
  public void close() {
    if (!m_succeeded) {
      for (Runnable cleanup : m_entries) {
        try {
          cleanup.run();
        } catch (Throwable ex) {
          S_LOGGER.warn("exception during cleanup", ex);
        }
      }
      m_entries.clear();
    }
  }

}
