package com.elverel.domain.licensing;

/**
 * The Class CoreLicensingUniqueViolationException.
 * 
 */
public class CoreLicensingUniqueViolationException extends WorkgroupModelException {

  /**
   * Unchecked like the other core licensing exceptions, through WorkgroupModelException. There are
   * no extra fields: only the message and cause reach the base class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new core licensing unique violation exception.
   */
  public CoreLicensingUniqueViolationException() {
    super();
  }

  /**
   * Instantiates a new core licensing unique violation exception.
   * 
   * @param message
   *          the message
   */
  public CoreLicensingUniqueViolationException(String message) {
    super(message);
  }

  /**
   * Instantiates a new core licensing unique violation exception.
   * 
   * @param cause
   *          the cause
   */
  public CoreLicensingUniqueViolationException(Throwable cause) {
    super(cause);
  }

  /**
   * Instantiates a new core licensing unique violation exception.
   * 
   * @param message
   *          the message
   * @param cause
   *          the cause
   */
  public CoreLicensingUniqueViolationException(String message, Throwable cause) {
    super(message, cause);
  }
}
