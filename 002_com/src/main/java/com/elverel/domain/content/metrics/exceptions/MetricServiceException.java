/*
 * Defines the exception for metric service failures, whose constructors pass error code, message
 * and cause unchanged to DomainException.
 */
package com.elverel.domain.content.metrics.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Pair it with a MetricErrorCode value so callers can tell failures apart by code.
 */
public class MetricServiceException extends DomainException {

  public MetricServiceException() {
    super();
  }

  public MetricServiceException(IErrorCode error) {
    super(error);
  }

  public MetricServiceException(IErrorCode error, String message) {
    super(error, message);
  }

  public MetricServiceException(IErrorCode error, String message, Throwable cause) {
    super(error, message, cause);
  }

  public MetricServiceException(IErrorCode error, Throwable cause) {
    super(error, cause);
  }
}
