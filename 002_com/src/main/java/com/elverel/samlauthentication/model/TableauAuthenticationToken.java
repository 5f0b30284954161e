package com.elverel.samlauthentication.model;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;

/**
 * Spring Security token that is always authenticated. It grants no authorities, and its
 * authenticated flag cannot be changed.
 */
public class TableauAuthenticationToken implements Authentication {
  /**
   * The authenticated user behind this token.
   */
  private final IAuthenticatedUser m_authenticatedUser;

  /**
   * The target site, stored as a namespace value
   */
  private final Optional<String> m_targetSite;

  /**
   * Construct a Tableau authentication token for an authenticated user.
   *
   * @param authenticatedUser the authenticated user for the current request session
   * @param targetSite the site the authenticated user wants to go to, as a string namespace
   */
  public TableauAuthenticationToken(IAuthenticatedUser authenticatedUser, Optional<String> targetSite) {
    Assert.notNull(authenticatedUser, "Can't create an authentication token without an authenticated user.");
    Assert.notNull(targetSite, "Target site is required, even if empty.");

    m_authenticatedUser = authenticatedUser;
    m_targetSite = targetSite;
  }

  @Nonnull
  public IAuthenticatedUser getAuthenticatedUser() {
    return m_authenticatedUser;
  }

  @Nonnull
  public Optional<String> getTargetSite() {
    return m_targetSite;
  }

  @Override
  public Collection<? extends GrantedAuthority> getAuthorities() {
    return Collections.emptyList();
  }

  @Override
  public Object getCredentials() {
    // The credential is the authenticated user object itself, not a password.
    return m_authenticatedUser;
  }

  @Override
  public Object getDetails() {
    // Details are the underlying user returned by IAuthenticatedUser.getUser().
    return m_authenticatedUser.getUser();
  }

  @Override
  public Object getPrincipal() {
    // The principal is the user's name string, the same value getName returns.
    return getName();
  }

  @Override
  public boolean isAuthenticated() {
    return true;
  }

  @Override
  public void setAuthenticated(boolean b) throws IllegalArgumentException {
    // Always throws, even for true, so the token can never be marked unauthenticated.
    throw new IllegalArgumentException("Not supported!");
  }

  @Override
  public String getName() {
    return m_authenticatedUser.getName();
  }

  @Override
  public String toString() {
    return "Authentication [" + getName() + "]";
  }
}
