package com.vallalor.grpc.channels.monolithforked;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.IServerConfiguration;

/**
 * The gRPC servers of a service forked from the monolith whose scan finds gRPC servers beside its own work (vizportal's
 * and vizqlserver's; the backup/restore and site import/export services find the authorization service's): the server
 * of a name runs only
 * where &lt;service&gt;.&lt;name&gt;.server.enabled, with &lt;service&gt;.&lt;name&gt;.thread_count threads, on the
 * service's registered port of that name.
 */
public class ServiceServerConfiguration implements IServerConfiguration {

    private final IAppConfig m_appConfig;
    private final PortConfiguration m_portConfiguration;
    private final String m_service;

    public ServiceServerConfiguration(IAppConfig appConfig, PortConfiguration portConfiguration, String service) {
        m_appConfig = appConfig;
        m_portConfiguration = portConfiguration;
        m_service = service;
    }

    @Override
    public boolean isServiceEnabled(String serviceName) {
        return m_appConfig.getProperty(m_service + "." + serviceName + ".server.enabled", Boolean.class).orElse(false);
    }

    @Override
    public int getThreadCount(String serviceName) {
        return m_appConfig.getProperty(m_service + "." + serviceName + ".thread_count", Integer.class).orElse(0);
    }

    @Override
    public int getPort(String serviceName) {
        return m_portConfiguration.getServicePort(serviceName);
    }
}
