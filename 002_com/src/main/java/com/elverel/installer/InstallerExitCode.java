package com.elverel.installer;

/**
 * Codes step by ten, so BadCredentials gives 50. InternalError (10) is InstallerException's
 * default.
 */
public enum InstallerExitCode
{
  // Ones that are just general errors
  InternalError(10),

  // All the bootstrap related errors
  MissingBootstrapFile(20),
  BadBootstrapFile(30),

  // Credentials
  MissingCredentials(40),
  BadCredentials(50),

  // Embedded credentials
  MissingEmbeddedCredentials(60),
  BadEmbeddedCredentials(70),

  // Cancelled
  CancelledByUser(80),

  // Failed to contact controller
  UnableToReachController(90),

  // Indicates a failed ATR health check.
  AtrHealthCheckFailure(100);

  private int m_exitCode;

  private InstallerExitCode(int errorCode)
  {
    m_exitCode = errorCode;
  }

  public int getExitCode()
  {
    return m_exitCode;
  }
}
