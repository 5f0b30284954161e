package com.elverel.tabadmin.configuration;

import com.elverel.service.TabServiceEnvironment;

/**
 * The configuration of one web application service: the settings, with the values that are kept
 * per service under "&lt;service name&gt;." keys read for that service.
 */
public class WebappConfigurationSettings extends ConfigurationSettingsImpl {

    private final String m_serviceName;

    public WebappConfigurationSettings(TabServiceEnvironment tabServiceEnvironment, IConfigurationSettings settings) {
        this(tabServiceEnvironment.getBaseName(), settings);
    }

    public WebappConfigurationSettings(String serviceName, IConfigurationSettings settings) {
        super(settings);
        m_serviceName = serviceName;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    /** The log level of the native API in this service (&lt;service&gt;.native_api.log.level). */
    public String getNativeApiLogLevel() {
        return getString(m_serviceName + ".native_api.log.level");
    }

    /** The size of the repository connection pool (&lt;service&gt;.jdbc.connections). */
    public Object getJdbcConnections() {
        return get(m_serviceName + ".jdbc.connections");
    }

    /** The idle connections kept in the pool (&lt;service&gt;.jdbc.idle_connections). */
    public Object getJdbcIdleConnections() {
        return get(m_serviceName + ".jdbc.idle_connections");
    }

    /** The directories this service purges (&lt;service&gt;.purge_directories). */
    public Object getPurgeDirectories() {
        return get(m_serviceName + ".purge_directories");
    }

    /** The path prefix of the service's web application (&lt;service&gt;.urlprefix). */
    public String getUrlPrefix() {
        return getString(m_serviceName + ".urlprefix");
    }
}
