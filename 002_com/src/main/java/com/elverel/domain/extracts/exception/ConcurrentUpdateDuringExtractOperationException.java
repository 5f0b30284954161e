package com.elverel.domain.extracts.exception;

/**
 * Unchecked, so it passes through methods without a throws clause; callers that want to react to a
 * concurrent update must catch it explicitly.
 */
public class ConcurrentUpdateDuringExtractOperationException extends RuntimeException {
  
  /**
   * Constructs a {@code ConcurrentUpdateDuringExtractOperationException} with the specified detail message.
   * 
   * @param s  the detail message.
   */
  public ConcurrentUpdateDuringExtractOperationException(String s) {
    super(s);
  }   
  
  /**
  * Constructs a {@code ConcurrentUpdateDuringExtractOperationException} with the specified detail message
  * and cause.
  * <p> Note that the detail message associated with {@code cause} is <i>not</i> automatically
  * incorporated in this exception's detail message.
  *
  * @param  message the detail message (which is saved for later retrieval
  *         by the {@link #getMessage()} method).
  * @param  cause the cause (which is saved for later retrieval by the
  *         {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
  *         and indicates that the cause is nonexistent or unknown.)
  */
 public ConcurrentUpdateDuringExtractOperationException(String message, Throwable cause) {
   super(message, cause);
 }
}
