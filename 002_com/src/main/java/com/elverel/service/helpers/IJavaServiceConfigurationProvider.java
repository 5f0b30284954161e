package com.elverel.service.helpers;

import java.util.List;

/**
 * Contributes JVM options to the run configuration of a Java service (for example the logging
 * configuration a deployer wrote, or an instrumentation agent).
 */
public interface IJavaServiceConfigurationProvider {
    /**
     * @return the options to add to the service's JVM command line; never null
     */
    List<String> getJvmOptions();
}
