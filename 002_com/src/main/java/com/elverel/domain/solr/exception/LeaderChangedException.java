/*
 * Signals that a core's leader changed during index sync, and keeps that core so failures can be
 * deduplicated per core.
 */
package com.elverel.domain.solr.exception;

import com.elverel.solr.Core;

public class LeaderChangedException extends RuntimeException {
  
  private Core m_core;
  
  public LeaderChangedException(Core core) {
    super("Leader changed while syncing index for core " + core.name());
    m_core = core;
  }
  
  public Core getCore() {
    return m_core;
  }
}
