/*
 * Runs the gateway through the Wrapper base, pairing an httpd process manager with the httpd
 * config templates. On start, one watcher is subscribed to each service name in
 * GATEWAY_WATCHED_SERVICES, and any change it sees triggers a reload. Each reload fills
 * instanceInfo with the current instances of those same services, and stop removes the same
 * subscriptions.
 */
package com.elverel.gateway;

import com.google.common.base.Preconditions;
import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.wrapper.Wrapper;
import com.elverel.service.wrapper.WrapperInfo;
import com.elverel.tabadmin.configuration.ConfigConstants;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Controller extends Wrapper {

	private final ServiceDiscoveryClient m_discoveryClient;
	/**
	 * One shared watcher object, so onStop unregisters exactly what onStart registered. It ignores
	 * which service and instances changed and only calls triggerReload.
	 */
	private final IServiceInstanceWatcher m_watcher = (name, instances) -> triggerReload();
	
	@Autowired
	public Controller(IAppConfig app, ServiceEnvironment env, ServiceDiscoveryClient discoveryClient, ServiceRegistrationHolder registration) {
		super(new WrapperInfo(app, "gateway", registration), new HttpdManager(env), new HttpdConf(env));
		// Fails construction at once with NullPointerException when no discovery client is given.
		m_discoveryClient = Preconditions.checkNotNull(discoveryClient);
	}
	
	@Override
	protected void onStart () {
		ConfigConstants.GATEWAY_WATCHED_SERVICES.forEach(name -> m_discoveryClient.register(m_watcher, name));
	}

	@Override
	protected void onStop () {
		ConfigConstants.GATEWAY_WATCHED_SERVICES.forEach(name -> m_discoveryClient.unregister(m_watcher, name));
	}
	
	@Override
	protected void onReload (Properties dynamicConfig, ListMultimap<String, ServiceInstanceInfo> instanceInfo) {
		// Instances are fetched fresh from the discovery client on every reload; putAll adds them
		// to whatever instanceInfo already holds under each name.
		ConfigConstants.GATEWAY_WATCHED_SERVICES.forEach(name -> instanceInfo.putAll(name, m_discoveryClient.findInstances(name)));
	}
}
