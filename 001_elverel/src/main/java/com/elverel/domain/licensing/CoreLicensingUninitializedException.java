package com.elverel.domain.licensing;

/**
 * The Class CoreLicensingUninitializedException.
 * 
 */
public class CoreLicensingUninitializedException extends WorkgroupModelException {

  /**
   * Unchecked through WorkgroupModelException, so it can leave a method without a throws clause.
   * All four constructors pass straight through to the base class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new core licensing uninitialized exception.
   */
  public CoreLicensingUninitializedException() {
    super();
  }

  /**
   * Instantiates a new core licensing uninitialized exception.
   *
   * @param message            the message
   */
  public CoreLicensingUninitializedException(String message) {
    super(message);
  }

  /**
   * Instantiates a new core licensing uninitialized exception.
   *
   * @param cause            the cause
   */
  public CoreLicensingUninitializedException(Throwable cause) {
    super(cause);
  }

  /**
   * Instantiates a new core licensing uninitialized exception.
   *
   * @param message            the message
   * @param cause            the cause
   */
  public CoreLicensingUninitializedException(String message, Throwable cause) {
    super(message, cause);
  }
}
