package com.elverel.installer;

/**
 * Denotes that the process was cancelled by the user.
 */
public class CancelledByUserException extends InstallerException {

  /**
   * Neither constructor sets an exit code, so getExitCode() reports InternalError.
   */
  public CancelledByUserException(String message)
  {
    super(message);
  }

  public CancelledByUserException(String message, Throwable t)
  {
    super(message, t);
  }
}
