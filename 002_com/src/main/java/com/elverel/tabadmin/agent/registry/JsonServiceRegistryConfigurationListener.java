/*
 * Connects configuration changes to a JsonServiceRegistry. The constructor subscribes this
 * listener to one configuration key. On each update the listener rebuilds a configuration view
 * from the delivered properties, reads that key, hands the value to the registry and then calls
 * fetch so the registry's view is refreshed at once.
 */
package com.elverel.tabadmin.agent.registry;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonServiceRegistryConfigurationListener implements  IPropertiesChangeListener {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(JsonServiceRegistryConfigurationListener.class);

    private String m_jsonRegistryConfigurationKey;
    private JsonServiceRegistry  m_serviceRegistry;
    private IConfiguration m_configuration;

    public JsonServiceRegistryConfigurationListener(
            final IConfiguration configuration,
            final String jsonRegistryConfigurationKey,
            final JsonServiceRegistry jsonServiceRegistry){
        m_configuration = Preconditions.checkNotNull(configuration, "configuration key must not be null");
        m_jsonRegistryConfigurationKey  = Preconditions.checkNotNull(jsonRegistryConfigurationKey,
                            "json registry configuration key must not be null");
        m_configuration.watchTheseProperties(ImmutableSet.of(m_jsonRegistryConfigurationKey), this, jsonRegistryConfigurationKey);
        S_LOGGER.info("Watching configuration Key  = {}", m_jsonRegistryConfigurationKey);
        m_serviceRegistry =  jsonServiceRegistry;
    }

    @Override
    public void onPropertiesUpdate(Properties properties) throws Exception {
        // Get the JSON registry value from the new configuration properties, and update the registry
        m_configuration = IConfiguration.getIConfigurationFromProperties(properties);
        // m_configuration has just been replaced by a view built from the delivered properties, so
        // this read sees the updated value rather than the one present at construction.
        final String jsonRegistryValue = m_configuration.getProperty(m_jsonRegistryConfigurationKey);
        S_LOGGER.info("Configuration change detected for {} ==> {}", m_jsonRegistryConfigurationKey, jsonRegistryValue);
        // The registry treats a null or empty value as an empty array and skips text that has not
        // changed. The fetch that follows runs after every update, including one where the
        // registry kept its previous value.
        m_serviceRegistry.setJsonServiceRegistry(jsonRegistryValue);

        // Refresh the registry
        m_serviceRegistry.fetch();

    }
}
