/*
 * Lets any exception travel as a Spring Security AuthenticationException while keeping the
 * original exception and the session information it relates to. The message is copied from the
 * original exception, so a null original throws NullPointerException during construction. The
 * session information may be null.
 */
package com.elverel.samlauthentication.model;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.security.core.AuthenticationException;

/**
 * An AuthenticationException that wraps an original exception along with
 * the SAMLSessionInformation it occurred for.
 */
public class TableauAuthenticationExceptionWrapper extends AuthenticationException {
  private final Exception m_originalException;
  private final SAMLSessionInformation m_sessionInformation;

  public TableauAuthenticationExceptionWrapper(Exception originalException, SAMLSessionInformation sessionInformation) {
    super(originalException.getMessage());
    m_originalException = originalException;
    m_sessionInformation = sessionInformation;
  }

  @Nonnull
  public Exception getException() {
    return m_originalException;
  }

  @Nullable
  public SAMLSessionInformation getSessionInformation() {
    return m_sessionInformation;
  }
}
