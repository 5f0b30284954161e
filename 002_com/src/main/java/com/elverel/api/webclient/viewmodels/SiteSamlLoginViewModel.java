/*
 * Carries the site details needed for a SAML sign-in: name, LUID, URL namespace, auth setting and
 * an embedded-authentication flag. All fields are fixed at construction except the embedded flag,
 * which can be changed later through its setter.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.auth.SiteUserAuthSetting;

public final class SiteSamlLoginViewModel {

  private final String m_siteName;
  private final String m_siteLuid;
  private final String m_urlNamespace;
  private final SiteUserAuthSetting m_authSettings;
  /**
   * The only field that is not final, because setEmbeddedAuth can change it after construction.
   */
  private boolean m_isEmbeddedAuth;

  public SiteSamlLoginViewModel(String siteName, String siteLuid, SiteUserAuthSetting authSetting,
                                String urlNamespace, boolean isEmbedded) {
    m_siteName = siteName;
    m_siteLuid = siteLuid;
    m_authSettings = authSetting;
    m_urlNamespace = urlNamespace;
    // The constructor sets the flag through the setter, so both paths store it the same way.
    setEmbeddedAuth(isEmbedded);
  }

  public String getSiteName() {
    return m_siteName;
  }

  public String getSiteLuid() { return m_siteLuid; }

  public String getUrlNamespace() { return m_urlNamespace; }

  public SiteUserAuthSetting getAuthSettings() { return m_authSettings; }

  public boolean isEmbeddedAuth() {
    return m_isEmbeddedAuth;
  }

  public void setEmbeddedAuth(boolean isEmbeddedAuth) {
    m_isEmbeddedAuth = isEmbeddedAuth;
  }

}
