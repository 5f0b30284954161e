/*
 * Signals that a SAML certificate or private key failed validation, as a PreFlightCheckException
 * with a message and an optional cause.
 */
package com.elverel.installer.saml;

import com.elverel.installer.PreFlightCheckException;

public class SamlValidationException extends PreFlightCheckException {
  public SamlValidationException(String message) {
    super(message);
  }

  public SamlValidationException(String message, Throwable t) {
    super(message, t);
  }
}
