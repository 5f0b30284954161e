/*
 * Unchecked exception holding only a message; callers need not declare it.
 */
package com.elverel.maestro.logicalQuery.builder.exception;

public class MissingCollationException extends RuntimeException {

  public MissingCollationException(String message) {
    super(message);
  }
}
