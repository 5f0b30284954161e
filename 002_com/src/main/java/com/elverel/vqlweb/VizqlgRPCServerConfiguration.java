package com.elverel.vqlweb;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.IServerConfiguration;
import com.vallalor.grpc.channels.monolithforked.PortConfiguration;

/**
 * The gRPC servers the vizqlserver's components host (authorization, ...): each on the registered port of its name,
 * when vizqlserver.&lt;name&gt;.server.enabled is set.
 */
public class VizqlgRPCServerConfiguration implements IServerConfiguration {

	private final IAppConfig m_appConfig;

	private final PortConfiguration m_portConfiguration;

	public VizqlgRPCServerConfiguration(IAppConfig appConfig, PortConfiguration portConfiguration) {
		m_appConfig = appConfig;
		m_portConfiguration = portConfiguration;
	}

	@Override
	public boolean isServiceEnabled(String serviceName) {
		return m_appConfig.getProperty("vizqlserver." + serviceName + ".server.enabled", Boolean.class).orElse(false);
	}

	@Override
	public int getThreadCount(String serviceName) {
		return m_appConfig.getProperty("vizqlserver." + serviceName + ".thread_count", Integer.class).orElse(0);
	}

	@Override
	public int getPort(String serviceName) {
		return m_portConfiguration.getServicePort(serviceName);
	}
}
