/*
 * Implements the service config customizer hook for vizportal: customize copies the SAML
 * certificate content into the given settings through AppConfigUtils.
 * VizportalConfigurationDeployer returns a new instance of it as its customizer.
 */
package com.elverel.vizportal;

import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VizportalConfigCustomizer implements IServiceConfigCustomizer {
  @SuppressWarnings("unused")
  private static Logger s_logger = LoggerFactory.getLogger(VizportalConfigCustomizer.class);

  @Override
  public void customize(IConfigurationSettings config) {
    // Load the SAML certificate content into the config
    AppConfigUtils.setSamlCertContent(config);
  }
}
