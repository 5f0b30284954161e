/*
 * At startup, Spring builds this class, then reads one boolean flag per monitoring suffix for the
 * current service and hands the flags to MonitoringShimConfigurator. That call sets the global
 * monitoring shim.
 */
package com.elverel.monitoring.configs;

import com.vallalor.core.config.IAppConfig;
import com.elverel.monitoring.utils.MonitoringShimConfigConstants;
import com.elverel.service.IServiceEnvironment;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * Configurator for the monitoring shim.
 */
@Configuration
public class MonitoringShimConfiguration {
	private IAppConfig m_app;
	private IServiceEnvironment m_serviceEnvironment;

	/**
	 * Constructor
	 *
	 * @param app the app configuration
	 * @param serviceEnvironment the service environment
	 */
	@Autowired
	public MonitoringShimConfiguration(
			final IAppConfig app,
			final IServiceEnvironment serviceEnvironment) {
		this.m_app = app;
		this.m_serviceEnvironment = serviceEnvironment;
	}

	/**
	 * Initializes the monitoring shim on startup
	 */
	@PostConstruct
	public void initMonitoringShim() {
		final String serviceName = m_serviceEnvironment.getBaseName();

		final Map<String,Boolean> monitoringProperties = new HashMap<>();
		for (final String monitoringPropSuffix : MonitoringShimConfigConstants.MONITORING_SHIM_CONFIG_SUFFIXES) {
			// The property key is the service base name plus the suffix, so "orders" with
			// ".otel.enabled" is looked up as "orders.otel.enabled". A missing property becomes
			// false, so every suffix gets a non-null entry, which the configurator needs when it
			// unboxes each flag.
			final Boolean value = m_app.getProperty(serviceName + monitoringPropSuffix, Boolean.class).orElse(false);
			monitoringProperties.put(monitoringPropSuffix, value);
		}

		MonitoringShimConfigurator.initMonitoringShimForService(monitoringProperties, serviceName);
	}
}
