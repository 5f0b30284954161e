/*
 * Unchecked installer failure carrying an exit code, which is InternalError unless a constructor
 * sets one, plus an optional message key and arguments set through setters that return the same
 * exception for chaining.
 */
package com.elverel.installer;

import java.util.Optional;

public class InstallerException extends RuntimeException {

  private InstallerExitCode m_exitCode = InstallerExitCode.InternalError;
  private Optional<String> m_messageKey = Optional.empty();
  private Object[] m_messageArgs = new Object[0];

  public InstallerException(String message, InstallerExitCode exitCode, Throwable cause) {
    super(message, cause);
    m_exitCode = exitCode;
  }

  public InstallerException(String message, InstallerExitCode exitCode) {
    super(message);
    m_exitCode = exitCode;
  }

  public InstallerException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Passes no message to the superclass, so getMessage returns null.
   */
  public InstallerException(InstallerExitCode exitCode) {
    // No message is set here.
    m_exitCode = exitCode;
  }

  public InstallerException(String message) {
    super(message);
  }

  public InstallerExitCode getExitCode() {
    return m_exitCode;
  }
  
  public Optional<String> getMessageKey() {
    return m_messageKey;
  }
  
  public InstallerException setMessageKey(String messageKey) {
    // A null key clears any earlier key back to empty.
    m_messageKey = Optional.ofNullable(messageKey);
    return this;
  }
  
  public Object[] getMessageArgs() {
    return m_messageArgs;
  }
  
  public InstallerException setMessageArgs(Object ... args) {
    // A null array keeps the current arguments, which start as an empty array, while a call with
    // no arguments replaces them with an empty array.
    if(args != null) {
      m_messageArgs = args;
    }
    return this;
  }
}
