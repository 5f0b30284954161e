package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the instrumentation layer its settings as system properties (the name its JMX metrics
 * are looked up under, instrumentationServiceName, is set by every Java service configuration):
 * when &lt;service&gt;.instrumentation.jmx_logging_disabled (or instrumentation.jmx_logging_disabled)
 * is set, whether the collected metrics stay out of the service's log
 * (instrumentationJMXLoggingDisabled).
 */
public class InstrumentationJavaConfigurationProvider implements IJavaServiceConfigurationProvider {
    static final String JMX_LOGGING_DISABLED_KEY = "instrumentation.jmx_logging_disabled";

    private final ServiceEnvironment m_serviceEnvironment;
    private final IConfigurationSettings m_config;

    public InstrumentationJavaConfigurationProvider(ServiceEnvironment serviceEnvironment, IConfigurationSettings config) {
        m_serviceEnvironment = serviceEnvironment;
        m_config = config;
    }

    @Override
    public List<String> getJvmOptions() {
        List<String> options = new ArrayList<>();
        Object loggingDisabled = m_config.get(m_serviceEnvironment.getBaseName() + "." + JMX_LOGGING_DISABLED_KEY);
        if (loggingDisabled == null) {
            loggingDisabled = m_config.get(JMX_LOGGING_DISABLED_KEY);
        }
        if (loggingDisabled != null) {
            options.add("-DinstrumentationJMXLoggingDisabled=" + Boolean.parseBoolean(loggingDisabled.toString().trim()));
        }
        return options;
    }
}
