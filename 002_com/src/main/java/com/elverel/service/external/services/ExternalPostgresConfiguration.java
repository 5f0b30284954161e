package com.elverel.service.external.services;

import com.google.common.base.Strings;
import com.elverel.service.repository.RepositoryConstants;
import com.elverel.service.repository.RepositoryFlavor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Whether the repository runs on an external PostgreSQL rather than the packaged one, which kind,
 * and whether it is the hosted (online) form, read from the service's configuration.
 */
@Component
public class ExternalPostgresConfiguration {

    private final Environment m_environment;

    @Autowired
    public ExternalPostgresConfiguration(Environment environment) {
        m_environment = environment;
    }

    public boolean isEnabled() {
        return m_environment.getProperty(RepositoryConstants.EXTERNAL_ENABLED, Boolean.class, false);
    }

    /**
     * An external repository in a hosted (online) deployment, where saas.enabled or
     * public.enabled is set.
     */
    public boolean isHosted() {
        return isEnabled()
            && (m_environment.getProperty("saas.enabled", Boolean.class, false)
                || m_environment.getProperty("public.enabled", Boolean.class, false));
    }

    /**
     * The configured flavor of an external repository (generic when none is named), PACKAGED
     * when the repository is not external.
     */
    public RepositoryFlavor getRepositoryFlavor() {
        if (!isEnabled()) {
            return RepositoryFlavor.PACKAGED;
        }
        String flavor = m_environment.getProperty(RepositoryConstants.EXTERNAL_FLAVOR);
        return Strings.isNullOrEmpty(flavor) ? RepositoryFlavor.GENERIC : RepositoryFlavor.fromString(flavor);
    }
}
