package com.elverel.jdbcquerylogger;

import com.vallalor.core.config.IAppConfig;

/**
 * The JDBC query logging settings ("jdbcquerylogger.*") a monitored connection is built with.
 */
public class QueryLoggingConfiguration {
  private final IAppConfig m_app;

  public QueryLoggingConfiguration(IAppConfig app) {
    m_app = app;
  }
}
