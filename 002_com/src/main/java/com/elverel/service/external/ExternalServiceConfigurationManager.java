package com.elverel.service.external;

import com.elverel.service.ServiceConfiguration;
import com.elverel.service.external.services.ExternalPostgresConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Which services of the deployment run outside it, and their configurations. Only the repository
 * (pgsql) can be external.
 */
@Component
public class ExternalServiceConfigurationManager {

    private final ExternalPostgresConfiguration m_pgsqlConfiguration;

    @Autowired
    public ExternalServiceConfigurationManager(ExternalPostgresConfiguration pgsqlConfiguration) {
        m_pgsqlConfiguration = pgsqlConfiguration;
    }

    /** Whether the service of the base name runs outside the deployment. */
    public boolean isServiceExternal(String serviceBaseName) {
        return ServiceConfiguration.PGSQL.getServiceName().equals(serviceBaseName) && m_pgsqlConfiguration.isEnabled();
    }

    public ExternalPostgresConfiguration getPgsqlConfiguration() {
        return m_pgsqlConfiguration;
    }
}
