package com.elverel.config;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.service.discovery.ServiceRegistrationId;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.discovery.ServiceRegistrationResult;
import com.elverel.service.discovery.ServiceRegistry;

import java.util.Optional;

/**
 * Offers the repository database as the one instance (id "0") of the service "pgsql", at the
 * host and port the configuration names ({@code pgsql.host}, {@code pgsql.port}). Every read goes
 * to the configuration, so a repository moved to another host shows at once. The database
 * registers nowhere.
 */
public class LegacyPgsqlRegistry extends ServiceRegistry {
    public static final String SERVICE_NAME = "pgsql";

    private final IAppConfig m_app;

    public LegacyPgsqlRegistry(IAppConfig app) {
        m_app = app;
    }

    @Override
    protected ListMultimap<ServiceInfo, ServiceInstanceInfo> doFetch() {
        ListMultimap<ServiceInfo, ServiceInstanceInfo> result = ArrayListMultimap.create();
        Optional<String> host = m_app.getProperty("pgsql.host", String.class);
        Optional<Integer> port = m_app.getProperty("pgsql.port", Integer.class);
        if (host.isPresent() && !host.get().trim().isEmpty() && port.isPresent()) {
            result.put(new ServiceInfo(SERVICE_NAME), new ServiceInstanceInfo.Builder()
                .id("0")
                .service(SERVICE_NAME)
                .host(host.get().trim())
                .port(StandardPort.PRIMARY, port.get())
                .build());
        }
        return result;
    }

    @Override
    public boolean shouldAlwaysFetch() {
        return true;
    }

    @Override
    protected ServiceRegistrationResult doRegister(ServiceRegistrationInfo registrationInfo) {
        throw new UnsupportedOperationException("the repository database is configured, not registered");
    }

    @Override
    protected void doUnregister(ServiceRegistrationId registrationId) {
        throw new UnsupportedOperationException("the repository database is configured, not registered");
    }
}
