/*
 * Unchecked base of the core-licensing exceptions above; its four constructors pass message and
 * cause straight to RuntimeException.
 */
package com.elverel.domain.licensing;

public class WorkgroupModelException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public WorkgroupModelException() {
    super();
  }

  public WorkgroupModelException(String message) {
    super(message);
  }

  public WorkgroupModelException(Throwable cause) {
    super(cause);
  }

  public WorkgroupModelException(String message, Throwable cause) {
    super(message, cause);
  }

}
