package com.elverel.tabadmin.agent.configuration;

/**
 * Exception thrown when a configuration error occurs.
 */
public class ConfigurationErrorException extends Exception {

  /**
   * Creates a new instance of {@link ConfigurationErrorException}.
   *
   * @param message The exception message.
   * @param cause   The inner cause of the exception.
   */
  public ConfigurationErrorException(String message, Throwable cause) {
    // Keeps the cause so the underlying stack trace stays attached to the configuration error.
    super(message, cause);
  }

  /**
   * Creates a new instance of {@link ConfigurationErrorException}.
   *
   * @param message The exception message.
   */
  public ConfigurationErrorException(String message) {
    // For errors found directly, with no underlying exception.
    super(message);
  }

  /**
   * Creates a new instance of {@link ConfigurationErrorException}.
   *
   * @param cause The inner cause of the exception.
   */
  public ConfigurationErrorException(Throwable cause) {
    // The message comes from the cause's toString().
    super(cause);
  }
}
