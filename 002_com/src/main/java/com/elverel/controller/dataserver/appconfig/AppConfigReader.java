package com.elverel.controller.dataserver.appconfig;

import com.vallalor.core.config.IAppConfig;

import java.util.Optional;

import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This does the work of "translating" the settings from the app config into
 * something useful for the DataServer service.
 *
 */
@Component
public class AppConfigReader implements IConfigReader {

   /**
    * Every setting is read through this on each call, so the getters below see whatever IAppConfig
    * currently returns.
    */
   private final IAppConfig m_app;  // helper that actually retrieves settings from the config file

   @Autowired // this constructor needs to be public, to support the Spring Framework (autowiring)
   public AppConfigReader(IAppConfig app) {
      m_app = app;
   }

   /**
    * Default minimum milliseconds to allow a session to live in the session pool before it is available for recycling.
    */
   public static final long S_DEFAULT_MIN_EVICTABLE_MILLISECONDS = 30000;

   /**
    * Default maximum milliseconds to wait for a session from the pool before giving up and throwing an exception
    */
   public static final long S_DEFAULT_MAX_WAIT_MILLISECONDS = 9000;

   /**
    * Default milliseconds between checks for available sessions in the session pool.
    */
   public static final long S_DEFAULT_MILLISECONDS_BETWEEN_EVICTIONS = 30000;

   /**
    * Per-datasource session cap used when max_total_sessions_per_datasource is not configured.
    */
   public static final int S_MAX_TOTAL_SESSIONS_PER_DATASOURCE = 16;

   /**
    * Return the configuration specifically for the session pool, calculated either from the configured
    * settings or defaults.  The defaults are hardcoded here unless a setting is found.
    *
    * @return The session pool configuration.
    * @see GenericKeyedObjectPoolConfig
    */
   @Override
   public GenericKeyedObjectPoolConfig getSessionPoolConfig() {
      // Starts from the Commons Pool2 defaults. Max idle per key and max total keep those defaults
      // when their settings are absent; the other four values are always overwritten, with a
      // setting or a constant from this class.
      GenericKeyedObjectPoolConfig poolConfig = new GenericKeyedObjectPoolConfig();

      // Retrieve settings and set them into the Commons Pool2 config, or leave them
      // with their defaults if not available
      getInt("dataserver.session_pool.max_idle_sessions_per_datasource").ifPresent(poolConfig::setMaxIdlePerKey);
      // Caps sessions across all datasource keys together, separately from the per-key cap set
      // next.
      getInt("dataserver.session_pool.max_total_sessions").ifPresent(poolConfig::setMaxTotal);

      // maxTotalPerKey is documented as the number of sessions per pool

      // Default pool.MaxTotalPerKey value to 16 since this value is set differently in
      // GenericKeyedObjectPool vs. GenericObjectPool which could be set to unlimited.
      poolConfig.setMaxTotalPerKey(getInt("dataserver.session_pool.max_total_sessions_per_datasource")
                                        .orElse(S_MAX_TOTAL_SESSIONS_PER_DATASOURCE));
      // soft.MinEvictableIdleTimeMillis: This number milliseconds determines how long an object is
      // able to sit idle in the pool during eviction runs before it is eligible to be recycled. The
      // only difference between minEvictableIdleTimeMillis and
      // soft.MinEvictableIdleTimeMillis is that with soft.MinEvictableIdleTimeMillis, the evictor
      // always leaves minIdle connections for every key in the pool. However, because the pool
      // manages multiple keys, we feel this could mean a large number
      // of unused sessions hanging around.
      poolConfig.setSoftMinEvictableIdleTimeMillis(
            getLong("dataserver.session_pool.min_evictable_idle_milliseconds").
                  orElse(S_DEFAULT_MIN_EVICTABLE_MILLISECONDS)); // 30 seconds is the default

      // Instructs GenericKeyedObjectPool (the object that manages a group of sessions for
      // each key). How often in milliseconds the evictor thread ("reclaims" underutilized connections) should run.
      poolConfig.setTimeBetweenEvictionRunsMillis(
            getLong("dataserver.session_pool.milliseconds_between_evictions").
                  orElse(S_DEFAULT_MILLISECONDS_BETWEEN_EVICTIONS)); // 30 seconds is the default

      // maxWaitMillis is "The maximum number of milliseconds to wait for an instance of Connection
      // to become available from the pool."
      poolConfig.setMaxWaitMillis(
            getLong("dataserver.session_pool.max_wait_milliseconds").
                  orElse(S_DEFAULT_MAX_WAIT_MILLISECONDS)); // defaulted instead of being no wait or indefinite
      // A new config is built on every call, so a caller that changes the returned object does not
      // affect later callers.
      return poolConfig;
   }

   /**
    * Get the cadence and future configuration details related to the session pool logging.
    *
    * @return Configuration for session pool logging.
    */
   @Override
   public SessionPoolLoggingConfig getSessionPoolLoggingConfig() {
      // New object on each call, so list_all_frequency starts at the default of 1000 unless the
      // setting is present.
      SessionPoolLoggingConfig loggingConfig = new SessionPoolLoggingConfig();

      // Apply the change to the default frequency transaction count if a value is provided.
      getInt("dataserver.session_pool_logging.list_all_frequency")
            .ifPresent(loggingConfig::setListAllFrequency);

      return loggingConfig;
   }

   /**
    * Get the settings related to pooled result streams.
    *
    * @param constants The grouping of configs specific to result stream scenarios.
    * @return Configuration for the result stream.
    */
   @Override
   public ResultStreamConfig getResultStreamConfig(ResultStreamConfig.ConfigConstants constants) {
      // Begins with the enum's default chunk size; the setting named by the same enum constant
      // overrides it only when present.
      ResultStreamConfig resultStreamConfig = new ResultStreamConfig(constants);

      // Apply the change to the result iterator chunk size if a value is provided.
      getInt(constants.getSettingString())
            .ifPresent(resultStreamConfig::setResultIteratorChunkSize);

      return resultStreamConfig;
   }

/*
 * Internal helper utilities to call into IAppConfig to get settings when you don't know if they'll be defined.
 */

   private Optional<Boolean> getBool(String key) {
      return m_app.getProperty(key, Boolean.class);
   }

   private Optional<String> getString(String key) {
      return m_app.getProperty(key, String.class);
   }

   /**
    * An absent key gives an empty Optional, and every caller above treats that as "keep the
    * default".
    */
   private Optional<Integer> getInt(String key) {
      return m_app.getProperty(key, Integer.class);
   }

   private Optional<Long> getLong(String key) {
      return m_app.getProperty(key, Long.class);
   }

   private Optional<Double> getDouble(String key) {
      return m_app.getProperty(key, Double.class);
   }

   private Optional<Float> getFloat(String key) {
      return m_app.getProperty(key, Float.class);
   }
}
