package com.elverel.domain.licensing;

/**
 * The Class CoreLicensingNotReadyException.
 * 
 */
public class CoreLicensingNotReadyException extends WorkgroupModelException {

  /**
   * Unchecked, because WorkgroupModelException extends RuntimeException, so callers need not
   * declare it. The constructors only pass their arguments on to the base class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new core licensing not ready exception.
   */
  public CoreLicensingNotReadyException() {
    super();
  }

  /**
   * Instantiates a new core licensing not ready exception.
   * 
   * @param message
   *          the message
   */
  public CoreLicensingNotReadyException(String message) {
    super(message);
  }

  /**
   * Instantiates a new core licensing not ready exception.
   * 
   * @param cause
   *          the cause
   */
  public CoreLicensingNotReadyException(Throwable cause) {
    super(cause);
  }

  /**
   * Instantiates a new core licensing not ready exception.
   * 
   * @param message
   *          the message
   * @param cause
   *          the cause
   */
  public CoreLicensingNotReadyException(String message, Throwable cause) {
    super(message, cause);
  }
}
