/*
 * Exposes a site's SAML configuration to the web client. Most getters forward to the wrapped
 * configuration on each call. The attribute mapping view model, by contrast, is built once in the
 * constructor. The download log endpoint is a fixed name and does not depend on the configuration.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.site.ISiteSAMLConfiguration;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

public class SiteSAMLConfigurationViewModel {

  /**
   * Package-private constant, so other classes in this package can reference the same endpoint
   * name.
   */
  static final String DOWNLOAD_LOG_ENDPOINT = "siteSAMLLog";
  private final ISiteSAMLConfiguration m_configuration;
  /**
   * Built once from the configuration at construction, so later changes to the mapping are not
   * reflected here.
   */
  private SiteSAMLAttributeMappingViewModel m_siteSamlAttributeMapping;

  /**
   * A null configuration throws NullPointerException here, because getAttributeMapping is called
   * right away.
   */
  public SiteSAMLConfigurationViewModel(ISiteSAMLConfiguration configuration) {
      m_configuration = configuration;
      m_siteSamlAttributeMapping = new SiteSAMLAttributeMappingViewModel(configuration
        .getAttributeMapping());
  }

  public String getServiceProviderEntityId() {
      return m_configuration.getServiceProviderEntityId();
  }

  public boolean isEnabled() {
      return m_configuration.isEnabled();
  }

  public String getAcsUrl() {
      return m_configuration.getAcsUrl();
  }

  public String getTestLoginUrl() {
      return m_configuration.getTestLoginUrl();
  }

  public String getCertificateUrl() {
      return m_configuration.getCertificateUrl();
  }

  public String getIdentityProviderEntityId() {
      return m_configuration.getIdentityProviderEntityId();
  }

  /**
   * Returns the constant for every instance, whatever the configuration holds.
   */
  public String getDownloadLogEndpoint() {
      return SiteSAMLConfigurationViewModel.DOWNLOAD_LOG_ENDPOINT;
  }

  public String getSsoServiceURL() {
      return m_configuration.getSsoServiceURL();
  }

  /**
   * Returns a boxed Boolean built from the configuration's isSingleLogoutSupported result.
   */
  public Boolean getIsSingleLogoutSupported() {
      return m_configuration.isSingleLogoutSupported();
  }

  public SiteSAMLAttributeMappingViewModel getSiteSAMLAttributeMapping() {
    return m_siteSamlAttributeMapping;
  }

  public SiteUserAuthSetting getAuthSettingForEmbeddedViews() {
    return m_configuration.getAuthSettingForEmbeddedViews();
  }

  public boolean getAllowEmbeddedAuthentication() { return m_configuration.isAllowEmbeddedAuthentication(); }

}
