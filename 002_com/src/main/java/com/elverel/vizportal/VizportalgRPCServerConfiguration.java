package com.elverel.vizportal;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.IServerConfiguration;
import com.vallalor.grpc.channels.monolithforked.PortConfiguration;

/**
 * The gRPC servers vizportal hosts (authentication, authorization, maintenance, publishing, monolith_grpc, ...): each on
 * the port of its name ({@link VizportalApp}'s port selectors), when vizportal.&lt;name&gt;.server.enabled is set.
 */
public class VizportalgRPCServerConfiguration implements IServerConfiguration {

	private final IAppConfig m_appConfig;

	private final PortConfiguration m_portConfiguration;

	public VizportalgRPCServerConfiguration(IAppConfig appConfig, PortConfiguration portConfiguration) {
		m_appConfig = appConfig;
		m_portConfiguration = portConfiguration;
	}

	@Override
	public boolean isServiceEnabled(String serviceName) {
		return m_appConfig.getProperty("vizportal." + serviceName + ".server.enabled", Boolean.class).orElse(false);
	}

	@Override
	public int getThreadCount(String serviceName) {
		return m_appConfig.getProperty("vizportal." + serviceName + ".thread_count", Integer.class).orElse(0);
	}

	@Override
	public int getPort(String serviceName) {
		return m_portConfiguration.getServicePort(serviceName);
	}
}
