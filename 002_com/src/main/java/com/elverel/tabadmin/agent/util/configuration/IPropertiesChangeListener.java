package com.elverel.tabadmin.agent.util.configuration;

import java.util.Properties;

/**
 * Told the new configuration when any of the properties it watches
 * ({@link IConfiguration#watchTheseProperties}) changes.
 */
public interface IPropertiesChangeListener {

    /** The properties are the whole configuration after the change. */
    void onPropertiesUpdate(Properties properties) throws Exception;
}
