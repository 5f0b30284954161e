package com.elverel.domain.site;

/**
 * The DTO object to hold site parameters that can be accessed by site admins.
 */
public class SiteAdminSiteParams {
  /**
   * Only these two settings are open to site admins, and both are fixed at construction.
   */
  private final boolean m_isLiveDBConnectionsWhitelistEnabled;
  private final boolean m_isRefreshTokenEnabled;

  /**
   * The constructor accessible by site admins
   *
   * @param isLiveDBConnectionsWhitelistEnabled if Live DB connections to only white-listed machines is enabled.
   * @param isRefreshTokenEnabled if client integrations can create refresh tokens with site admins permission.
   */
  public SiteAdminSiteParams(boolean isLiveDBConnectionsWhitelistEnabled, boolean isRefreshTokenEnabled) {
    m_isLiveDBConnectionsWhitelistEnabled = isLiveDBConnectionsWhitelistEnabled;
    m_isRefreshTokenEnabled = isRefreshTokenEnabled;
  }

  /**
   * Boxes a primitive field, so the result is never null, unlike the Boolean flags in SiteParams.
   */
  public Boolean isLiveDBConnectionsWhitelistEnabled() {
    return m_isLiveDBConnectionsWhitelistEnabled;
  }

  public Boolean isRefreshTokenEnabled() {
    return m_isRefreshTokenEnabled;
  }

}
