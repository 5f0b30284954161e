package com.elverel.api.rest.util;

/**
 * Enumeration of supported run modes for Flow tasks:
 * a full refresh or an incremental refresh
 */
public enum FlowRunMode {

  /**
   * The constant names are lowercase, so name() and valueOf() use exactly these spellings.
   */
  incremental,

  full
}
