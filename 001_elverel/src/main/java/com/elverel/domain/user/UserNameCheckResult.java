package com.elverel.domain.user;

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

  /**
   * Leaves the display name null, so callers of getDisplayName must handle null.
   */
  public UserNameCheckResult(Scope scope) {
    m_displayName = null;
    m_scope = scope;
  }

  public UserNameCheckResult(Scope scope, String displayName) {
    m_displayName = displayName;
    m_scope = scope;
  }

  public String getDisplayName() { return m_displayName; }
  public Scope getScope() { return m_scope; }
}
