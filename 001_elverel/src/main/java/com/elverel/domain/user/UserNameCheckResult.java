package com.elverel.domain.user;

import com.elverel.domain.user.auth.SiteUserAuthSetting;

/**
 * A result of a request to check user name.
 */
public class UserNameCheckResult {

  /**
   * Possible scopes for result.
   */
  public enum Scope { SERVER, SITE, NONE }

  private final String m_displayName;
  private final Scope m_scope;
  private final SiteUserAuthSetting m_userAuthSetting;

  /**
   * Leaves the display name null, so callers of getDisplayName must handle null.
   */
  public UserNameCheckResult(Scope scope) {
    this(scope, null);
  }

  public UserNameCheckResult(Scope scope, String displayName) {
    this(scope, displayName, SiteUserAuthSetting.DEFAULT);
  }

  /**
   * A result that also names how the found user authenticates; null is taken as DEFAULT.
   */
  public UserNameCheckResult(Scope scope, String displayName, SiteUserAuthSetting userAuthSetting) {
    m_displayName = displayName;
    m_scope = scope;
    m_userAuthSetting = userAuthSetting == null ? SiteUserAuthSetting.DEFAULT : userAuthSetting;
  }

  public String getDisplayName() { return m_displayName; }
  public Scope getScope() { return m_scope; }
  public SiteUserAuthSetting getUserAuthSetting() { return m_userAuthSetting; }
}
