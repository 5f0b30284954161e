/*
 * Pairs a site's OIDC configuration with a list of known provider aliases. Both objects are stored
 * as the references that were passed in.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.site.SiteOIDCConfiguration;

import java.util.List;

public class SiteOIDCConfigurationViewModel {

  private final List<String> m_knownProviderAliases;
  private final SiteOIDCConfiguration m_configuration;

  /**
   * The list is stored without copying, so changes the caller makes to it later show through
   * getKnownProviderAliases.
   */
  public SiteOIDCConfigurationViewModel(List<String> knownProviderAliases, SiteOIDCConfiguration configuration) {
    m_configuration = configuration;
    m_knownProviderAliases = knownProviderAliases;
  }

  public List<String> getKnownProviderAliases() {
    return m_knownProviderAliases;
  }

  public SiteOIDCConfiguration getConfiguration() {
    return m_configuration;
  }
}
