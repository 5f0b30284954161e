/*
 * Pairs a site id string with a site role string. The pair is taken from a user or read from JSON.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.domain.user.IUser;

public class SiteRoleViewModel {

  private final String m_siteId;
  private final String m_siteRole;

  /**
   * The site id is converted to a decimal string, and the role's string identifier is stored in
   * place of the role object.
   */
  public SiteRoleViewModel(IUser user) {
    m_siteId = Integer.toString(user.getSiteId());
    m_siteRole = user.getSiteRole().getStrIdentifier();
  }

  /**
   * Jackson binds "siteId" and "siteRole". The values are stored as given, with no check that they
   * are numeric or a known role.
   */
  @JsonCreator
  public SiteRoleViewModel(
      @JsonProperty("siteId") String siteId,
      @JsonProperty("siteRole") String siteRole) {
    m_siteId = siteId;
    m_siteRole = siteRole;
  }

  public String getSiteId() {
    return m_siteId;
  }

  public String getSiteRole() {
    return m_siteRole;
  }
}
