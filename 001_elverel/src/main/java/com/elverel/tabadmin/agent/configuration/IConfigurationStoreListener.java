package com.elverel.tabadmin.agent.configuration;

/**
 * Implementations return the results of acting on a configuration change.
 */
interface IConfigurationStoreListener {

  /**
   * Called when the configuration store notifies the IConfigurationStoreListener that the
   * configuration has changed.
   */
  IConfigurationChangeResult configurationChanged();
}
