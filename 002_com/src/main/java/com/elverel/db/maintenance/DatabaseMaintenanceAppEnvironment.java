package com.elverel.db.maintenance;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.SpringEnvironmentConfigurationFacade;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.stereotype.Component;

/**
 * Purpose: wraps a Spring {@link ConfigurableEnvironment} object, cleans up some property sources that
 * this application does not need. This implementation clears out the systemEnvironment and systemProperties property
 * sources that Spring reads by default, so that they are not used as a fallback to look up properties when reading
 * configuration files.
 */
@Component
public class DatabaseMaintenanceAppEnvironment extends SpringEnvironmentConfigurationFacade {
    private ServiceEnvironment m_serviceEnvironment;


    /**
     * Creates a new database maintenance environment. This environment takes a configurable environment and
     * a service environment.
     *
     * This component also depends on Spring, so it must use the constructor dependency injection, since
     * Spring will fill in the ConfigurableEnvironment object for us.
     * @param environment The configurable environment that provides access to different configuration files.
     * @param serviceEnvironment Information about the service directories.
     */
    @Autowired
    public DatabaseMaintenanceAppEnvironment(ConfigurableEnvironment environment,
                                              ServiceEnvironment serviceEnvironment) {
        // The SpringEnvironmentConfigurationFacade provides useful facade methods.
        super(cleanupSpringEnvironment(environment));
        // Set once here; getServiceEnvironment returns this same reference.
        m_serviceEnvironment = serviceEnvironment;
    }

    /**
     * Gets the ServiceEnvironment associated with this environment.
     * @return the associated ServiceEnvironment.
     */
    public ServiceEnvironment getServiceEnvironment() {
        return m_serviceEnvironment;
    }

    /**
     * Cleans up the given spring environment from the system environment and system properties property sources.
     *
     * @param env The environment to clean up
     * @return The same configurable environment that was passed in, after the clean up.
     */
    private static Environment cleanupSpringEnvironment(ConfigurableEnvironment env) {
        // Static because it runs inside the super(...) call, before this object exists. It edits
        // the given environment in place, so every other holder of that environment loses these
        // sources too.
        MutablePropertySources propertySources = env.getPropertySources();
        // These are the names Spring's standard environment gives its OS environment and JVM
        // property sources. After removal, a property missing from the configuration files stays
        // missing instead of falling back to them.
        if (propertySources.contains("systemEnvironment")) {
            propertySources.remove("systemEnvironment");
        }

        if (propertySources.contains("systemProperties")) {
            propertySources.remove("systemProperties");
        }

        return env;
    }
}
