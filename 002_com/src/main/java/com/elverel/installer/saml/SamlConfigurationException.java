/*
 * Signals that SAML settings could not be read, as a PreFlightCheckException with a message and an
 * optional cause.
 */
package com.elverel.installer.saml;

import com.elverel.installer.PreFlightCheckException;

public class SamlConfigurationException extends PreFlightCheckException {
  public SamlConfigurationException(String message) {
    super(message);
  }

  public SamlConfigurationException(String message, Throwable t) {
    super(message, t);
  }
}
