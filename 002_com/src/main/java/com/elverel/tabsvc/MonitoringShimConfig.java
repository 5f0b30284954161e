/*
 * At startup, reads one boolean setting for each monitoring-shim suffix from the configuration and
 * passes them, with the service name, to the shim initializer.
 */
package com.elverel.tabsvc;

import com.elverel.monitoring.configs.MonitoringShimConfigurator;
import com.elverel.monitoring.utils.MonitoringShimConfigConstants;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MonitoringShimConfig {

    private IConfiguration m_configuration;
    private static final String TAB_SVC = "tabsvc";

    @Autowired
    MonitoringShimConfig(IConfiguration configuration) {
        m_configuration = configuration;
    }

    @PostConstruct
    public void initMonitoringShim() {
        Map<String, Boolean> monitoringProperties = new HashMap<>();
        for (String monitoringPropSuffix : MonitoringShimConfigConstants.MONITORING_SHIM_CONFIG_SUFFIXES) {
            // The key is "tabsvc" followed by the suffix; a setting that is absent defaults to
            // false.
            Boolean value = m_configuration.getProperty(TAB_SVC + monitoringPropSuffix, Boolean.class, false);
            // Keyed by the bare suffix, not by the full property key.
            monitoringProperties.put(monitoringPropSuffix, value);
        }
        // Runs only after every suffix has been read.
        MonitoringShimConfigurator.initMonitoringShimForService(monitoringProperties, TAB_SVC);
    }
}
