/*
 * Produces the PostgreSQL service configuration in one pass. deploy builds the bootstrap
 * configuration, builds and writes the application configuration from it, then generates Postgres
 * template config files through an anonymous DatabaseInstance subclass using both. getAppConfig
 * returns the application configuration and may only be called after deploy has run.
 */
package com.elverel.pgsql;

import com.elverel.db.maintenance.DatabaseInstance;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresConfigurationDeployer {
  private static final Logger LOGGER = LoggerFactory.getLogger(PostgresConfigurationDeployer.class);

  private final ServiceEnvironment m_environment;
  /**
   * Stays null until deploy gets past the application configuration build.
   */
  private IConfigurationSettings m_appConfig;

  PostgresConfigurationDeployer(ServiceEnvironment environment) {
    m_environment = environment;
  }

  void deploy() {
    try {
      final TabServiceEnvironment tabServiceEnv = TabServiceEnvironment.newEnvironment(m_environment);
      final IConfigurationSettings bootstrapConfig = new BootstrapConfigurationBuilder(tabServiceEnv).build();
      // Assigned before template generation because the generator reads it through the outer
      // instance.
      m_appConfig = new AppConfigurationBuilder(m_environment)
        .buildAndWriteConfigurations(bootstrapConfig);

      new DatabaseInstance(m_environment) {
        void generate() {
          try {
            generatePostgresTemplateConfigFiles(bootstrapConfig, PostgresConfigurationDeployer.this.m_appConfig, tabServiceEnv.getConfigTemplatesSourceDir());
          } catch (Exception exc) {
            throw new RuntimeException(exc);
          }
        }
      }.generate();
    } catch (Exception ex) {
      // Every failure, including a wrapped template error, leaves deploy as a RuntimeException;
      // m_appConfig may already be set if only the template step failed.
      throw new RuntimeException(ex);
    }
  }

  public IConfigurationSettings getAppConfig() {
    if (m_appConfig == null) {
      // Guards against use before deploy rather than returning null.
      throw new IllegalStateException("deploy() must be called to generate AppConfig before calling this method.");
    }
    return m_appConfig;
  }
}
