/*
 * The four constructors chain so that every path ends in setError. When no message is given, it
 * defaults to the error's description or to the cause's message.
 */
package com.elverel.samlauthentication.model;

import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2Error;

import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

/**
 * An {@link AuthenticationException} that indicates that there was an error
 * validating logout request SAML document.
 */
public class TableauSAMLLogoutRequestValidationException extends AuthenticationException {

  private Saml2Error m_error;

  public TableauSAMLLogoutRequestValidationException(Saml2Error error) {
    // A null error fails here with NullPointerException on getDescription, before the check in
    // setError is reached.
    this(error, error.getDescription());
  }

  public TableauSAMLLogoutRequestValidationException(Saml2Error error, Throwable cause) {
    this(error, cause.getMessage(), cause);
  }

  public TableauSAMLLogoutRequestValidationException(Saml2Error error, String message) {
    super(message);
    setError(error);
  }

  public TableauSAMLLogoutRequestValidationException(Saml2Error error, String message, Throwable cause) {
    super(message, cause);
    setError(error);
  }

  public Saml2Error getError() {
    return m_error;
  }

  private void setError(Saml2Error error) {
    // Runs after the superclass constructor, so a null error passed to a constructor that does not
    // read it first throws IllegalArgumentException here.
    Assert.notNull(error, "error cannot be null");
    this.m_error = error;
  }

  @Override
  public String toString() {
    // Only the error is printed; the message and cause are left out.
    final StringBuffer sb = new StringBuffer("TableauSAMLLogoutRequestValidationException{");
    sb.append("error=").append(m_error);
    sb.append('}');
    return sb.toString();
  }
}
