package com.elverel.tabadmin.agent;

import com.elverel.monitoring.configs.MonitoringShimConfigurator;
import com.elverel.monitoring.utils.MonitoringShimConfigConstants;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration that initializes the monitoring shim for the tabadmin agent.
 */
@Configuration
public class MonitoringShimConfig
{
    private IConfiguration m_configuration;
    /**
     * Used both as the prefix of each monitoring property key and as the service name handed to
     * the shim.
     */
    private static final String TAB_ADMIN_AGENT = "tabadminagent";

    /**
     * Constructor required for Spring autowiring.
     * @param configuration {@link IConfiguration} object.
     */
    @Autowired
    MonitoringShimConfig(IConfiguration configuration)
    {
        m_configuration = configuration;
    }

    /**
     * Initializes the monitoring shim using the monitoring properties from the configuration.
     */
    @PostConstruct
    public void initMonitoringShim()
    {
        Map<String, Boolean> monitoringProperties = new HashMap<String, Boolean>();
        for (String monitoringPropSuffix : MonitoringShimConfigConstants.MONITORING_SHIM_CONFIG_SUFFIXES)
        {
            // Reads the full key, prefix plus suffix; a missing property counts as false, so every
            // suffix gets an entry.
            Boolean value = m_configuration.getProperty(
                    TAB_ADMIN_AGENT + monitoringPropSuffix,
                    Boolean.class,
                    false);
            // The map is keyed by the bare suffix, without the agent prefix.
            monitoringProperties.put(monitoringPropSuffix, value);
        }
        MonitoringShimConfigurator.initMonitoringShimForService(monitoringProperties, TAB_ADMIN_AGENT);
    }
}
