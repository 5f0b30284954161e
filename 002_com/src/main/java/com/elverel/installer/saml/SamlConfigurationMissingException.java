package com.elverel.installer.saml;

/**
 * Indicates that required SAML configuration is missing.
 */
public class SamlConfigurationMissingException extends SamlConfigurationException {
  /**
   * A subtype, so callers can tell absent settings apart from malformed ones.
   */
  public SamlConfigurationMissingException(String message) {
    super(message);
  }
}
