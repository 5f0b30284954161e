/*
 * Java service configuration for the cluster controller that hands its settings and extra
 * providers, such as a log4j2 deployer, straight to the base class and reports no native library
 * path.
 */
package com.elverel.clustercontroller;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.helpers.IJavaServiceConfigurationProvider;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.Collections;
import java.util.List;

public class ClusterControllerConfiguration extends JavaServiceConfiguration {

  public ClusterControllerConfiguration(ServiceEnvironment serviceEnvironment,
      IConfigurationSettings appConfig,
      Iterable<IJavaServiceConfigurationProvider> additionalProviders) {
    super(serviceEnvironment, appConfig, additionalProviders);
  }

  // No library path is needed
  protected List<String> getLibraryPath() {
    // Collections.emptyList returns an unmodifiable list.
    return Collections.emptyList();
  }
}
