package com.elverel.domain.extracts.exception;

/**
 * Unchecked, so it propagates without being declared; callers that can recover must catch it
 * explicitly.
 */
public class DataengineUnavailableException extends RuntimeException {


    /**
     * Default constructor
     */
  public DataengineUnavailableException() {
      super();
  }

    /**
     * Constructs a {@code DataengineUnavailableException} with the specified detail message.
     * 
     * @param s  the detail message.
     */
  public DataengineUnavailableException(String s) {
      super(s);
  }
  
  /**
  * Constructs a {@code DataengineUnavailableException} with the specified detail
  * cause.<p> Note that the detail message associated with {@code cause} is
  * <i>not</i> automatically incorporated in this exception's detail message. 
  * @param  cause the cause (which is saved for later retrieval by the
  *         {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
  *         and indicates that the cause is nonexistent or unknown.)
  */

  public DataengineUnavailableException(Throwable cause) {
    // With only a cause, Throwable sets the detail message to cause.toString(), or to null when
    // the cause is null.
    super(cause);
  }
 
 /**
  * Constructs a {@code DataengineUnavailableException} with the specified detail message
  * and cause.
  * <p> Note that the detail message associated with {@code cause} is <i>not</i> automatically
  * incorporated in this exception's detail message.
  * @param  message the detail message (which is saved for later retrieval
  *         by the {@link #getMessage()} method).
  * @param  cause the cause (which is saved for later retrieval by the
  *         {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
  *         and indicates that the cause is nonexistent or unknown.)
  */
 public DataengineUnavailableException(String message, Throwable cause) {
   super(message, cause);
 }
}
