/*
 * JavaServiceConfiguration.save calls getJvmOptions once for each provider and appends the result
 * after the configured, extra and Spring Cloud options. With monitoring off the list is empty and
 * nothing is added; with it on, the agent is attached and the service's base and unique names
 * become the telemetry's service name and instance id.
 */
package com.elverel.service.helpers;

import com.elverel.monitoring.utils.MonitoringShimConfigConstants;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Attaches the OpenTelemetry Java agent (opentelemetry/opentelemetry-javaagent.jar in the service
 * directory) to a service whose OpenTelemetry monitoring is on (&lt;service&gt;.otel.enabled), naming
 * the service and its instance in the telemetry it sends.
 */
public class OpenTelemetryJavaConfigurationProvider implements IJavaServiceConfigurationProvider {
    static final String AGENT_DIR = "opentelemetry";
    static final String AGENT_JAR = "opentelemetry-javaagent.jar";

    private final ServiceEnvironment m_serviceEnvironment;
    private final IConfigurationSettings m_config;

    public OpenTelemetryJavaConfigurationProvider(ServiceEnvironment serviceEnvironment, IConfigurationSettings config) {
        m_serviceEnvironment = serviceEnvironment;
        m_config = config;
    }

    public boolean isEnabled() {
        Object enabled = m_config.get(m_serviceEnvironment.getBaseName() + MonitoringShimConfigConstants.OTEL_ENABLED_SUFFIX);
        // Parsed as for New Relic: only "true", ignoring case and surrounding blanks, turns it on.
        return enabled != null && Boolean.parseBoolean(enabled.toString().trim());
    }

    public Path getAgentJarPath() {
        // Whether the jar exists is not checked here.
        return m_serviceEnvironment.getServiceDir().resolve(AGENT_DIR).resolve(AGENT_JAR);
    }

    @Override
    public List<String> getJvmOptions() {
        List<String> options = new ArrayList<>();
        if (!isEnabled()) {
            return options;
        }
        // For a service directory D, base name B and unique name U this adds
        // -javaagent:D/opentelemetry/opentelemetry-javaagent.jar, -Dotel.service.name=B and
        // -Dotel.resource.attributes=service.instance.id=U.
        options.add("-javaagent:" + getAgentJarPath());
        options.add("-Dotel.service.name=" + m_serviceEnvironment.getBaseName());
        options.add("-Dotel.resource.attributes=service.instance.id=" + m_serviceEnvironment.getUniqueName());
        return options;
    }
}
