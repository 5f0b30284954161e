package com.elverel.endeavour.client.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The loggers of the endeavour client: the SLF4J logger of each class. */
public final class EndeavourLoggerFactory {

  public static Logger getLogger(Class<?> clazz) {
    return LoggerFactory.getLogger(clazz);
  }

  private EndeavourLoggerFactory() {}
}
