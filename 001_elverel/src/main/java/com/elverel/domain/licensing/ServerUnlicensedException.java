package com.elverel.domain.licensing;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * The issue is that server is not licensed.
 * 
 * 
 */
public class ServerUnlicensedException extends DomainException {

  /**
   * Unlike the core licensing exceptions, this one extends DomainException and carries an
   * IErrorCode.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new server unlicensed exception.
   */
  public ServerUnlicensedException() {
    // The only constructor without an IErrorCode. Every other constructor needs an error code
    // along with a message or cause.
    super();
  }

  /**
   * Instantiates a new server unlicensed exception.
   * 
   * @param error
   *          the error
   * @param message
   *          the message
   */
  public ServerUnlicensedException(IErrorCode error, String message) {
    super(error, message);
  }

  /**
   * Instantiates a new server unlicensed exception.
   * 
   * @param error
   *          the error
   * @param cause
   *          the cause
   */
  public ServerUnlicensedException(IErrorCode error, Throwable cause) {
    super(error, cause);
  }

  /**
   * Instantiates a new server unlicensed exception.
   * 
   * @param error
   *          the error
   * @param message
   *          the message
   * @param cause
   *          the cause
   */
  public ServerUnlicensedException(IErrorCode error, String message, Throwable cause) {
    super(error, message, cause);
  }
}
