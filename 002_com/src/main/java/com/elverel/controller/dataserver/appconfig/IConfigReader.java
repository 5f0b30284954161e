package com.elverel.controller.dataserver.appconfig;

import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;

/**
 * AppConfigReader is the Spring component that implements this. Each method returns settings with
 * a default filled in for anything not configured.
 */
public interface IConfigReader {

   // Here's where we list any settings that are used by the DataServer service.

   /**
    * Return the configuration specifically for the session pool, calculated either from the configured
    * settings or defaults.
    *
    * @return The session pool configuration
    */
   GenericKeyedObjectPoolConfig getSessionPoolConfig();

   /**
    * Get the cadence and future configuration details related to the session pool logging.
    *
    * @return Configuration for session pool logging.
    */
   SessionPoolLoggingConfig getSessionPoolLoggingConfig();

   /**
    * Get the settings related to pooled result streams.
    *
    * @param constants The grouping of configs specific to result stream scenarios.
    * @return Configuration for the result stream.
    */
   ResultStreamConfig getResultStreamConfig(ResultStreamConfig.ConfigConstants constants);
}
