package com.elverel.tabadmin.exceptions;

/**
 * A failure of the bootstrapper, carrying the exit code it ends with. Unchecked; the default code
 * is InternalError.
 */
public class BootstrapperException extends RuntimeException
{
  private final BootstrapperExitCode m_exitCode;

  public BootstrapperException(String message, BootstrapperExitCode exitCode, Throwable cause)
  {
    super(message, cause);
    m_exitCode = exitCode == null ? BootstrapperExitCode.InternalError : exitCode;
  }

  public BootstrapperException(String message, BootstrapperExitCode exitCode)
  {
    this(message, exitCode, null);
  }

  public BootstrapperExitCode getExitCode()
  {
    return m_exitCode;
  }
}
