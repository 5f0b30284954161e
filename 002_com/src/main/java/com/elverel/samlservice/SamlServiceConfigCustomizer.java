/*
 * Sets the SAML certificate content on the given settings by passing them to AppConfigUtils;
 * SamlServiceConfigurationDeployer supplies it as this service's customizer.
 */
package com.elverel.samlservice;

import com.elverel.tabadmin.configuration.AppConfigUtils;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IServiceConfigCustomizer;

/**
 * Customizer for the SAML Service configuration
 */
public class SamlServiceConfigCustomizer implements IServiceConfigCustomizer {
  @Override
  public void customize(IConfigurationSettings config) {
    AppConfigUtils.setSamlCertContent(config);
  }
}
