/*
 * Unchecked exception that carries only a caller-supplied message, with no cause.
 */
package com.elverel.maestro.logicalQuery.builder.exception;

public class IncorrectNumberOfChildExpressionsException extends RuntimeException {

  public IncorrectNumberOfChildExpressionsException(String message) {
    super(message);
  }
}
