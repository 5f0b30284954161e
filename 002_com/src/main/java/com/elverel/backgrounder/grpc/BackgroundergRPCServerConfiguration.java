/*
 * Supplies gRPC server settings read from app config, keyed by service name. For the name
 * "backgrounder_grpc", the enabled flag is read from
 * "backgrounder.backgrounder_grpc.server.enabled". @Primary makes Spring prefer this bean when
 * several IServerConfiguration beans exist.
 */
package com.elverel.backgrounder.grpc;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.IServerConfiguration;
import com.vallalor.grpc.channels.monolithforked.PortConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class BackgroundergRPCServerConfiguration implements IServerConfiguration {

	private final IAppConfig m_appConfig;

	private final PortConfiguration m_portConfiguration;

	@Autowired
	BackgroundergRPCServerConfiguration(IAppConfig appConfig,
			PortConfiguration portConfiguration) {
		m_appConfig = appConfig;
		m_portConfiguration = portConfiguration;
	}

	@Override
	public boolean isServiceEnabled(String serviceName) {
		// When the key is absent, the service counts as disabled.
		return m_appConfig.getProperty("backgrounder." + serviceName + ".server.enabled", Boolean.class).orElse(false);
	}

	@Override
	public int getThreadCount(String serviceName) {
		// When the key is absent, the count is 0.
		return m_appConfig.getProperty("backgrounder." + serviceName + ".thread_count", Integer.class).orElse(0);
	}

	@Override
	// every service uses the same "grpc" port; the service name is ignored
	public int getPort(String serviceName) {
		return m_portConfiguration.getServicePort("grpc"); 
	}

}
