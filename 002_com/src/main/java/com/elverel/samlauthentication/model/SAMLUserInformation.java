package com.elverel.samlauthentication.model;

import com.google.common.base.Preconditions;

import java.util.Optional;

/**
 * Identity of the signed-in user from SAML. Only the username is required. The other attributes
 * are wrapped in Optional, so a null argument becomes Optional.empty().
 */
public class SAMLUserInformation {
  private final String m_fullyQualifiedUsername;
  private final Optional<String> m_authUserId;
  private final Optional<String> m_displayName;
  private final Optional<String> m_email;
  private final boolean m_logoutSupported;

  /**
   * Construct the logged in user information
   *
   * @param fullyQualifiedUsername fully qualified username, must not be empty
   * @param authUserId optional AuthUserId attribute if provided
   * @param displayName optional DisplayName attribute if provided, details about the user
   * @param email optional email attribute if provided, details about the user
   * @param logoutSupported logout request is supported by the IDP
   */
  public SAMLUserInformation(
      String fullyQualifiedUsername,
      String authUserId,
      String displayName,
      String email,
      boolean logoutSupported) {
    // An empty username throws IllegalArgumentException, and a null one throws
    // NullPointerException. A whitespace-only username passes.
    Preconditions.checkArgument(!fullyQualifiedUsername.isEmpty());
    m_fullyQualifiedUsername = fullyQualifiedUsername;
    m_authUserId = Optional.ofNullable(authUserId);
    m_displayName = Optional.ofNullable(displayName);
    m_email = Optional.ofNullable(email);
    m_logoutSupported = logoutSupported;
  }

  public String getFullyQualifiedUsername() {
    return m_fullyQualifiedUsername;
  }

  public Optional<String> getAuthUserId() {
    return m_authUserId;
  }

  public Optional<String> getDisplayName() {
    return m_displayName;
  }

  public Optional<String> getEmail() {
    return m_email;
  }

  public boolean isLogoutSupported() {
    return m_logoutSupported;
  }

  @Override
  public String toString() {
    // Email and display name appear in plain text, so take care where this is logged.
    return "username : " + m_fullyQualifiedUsername +
        " authUserId : " + m_authUserId +
        " displayName : " + m_displayName +
        " email : " + m_email +
        " logoutSupported : " + m_logoutSupported;
  }
}
