package com.elverel.domain.content.dataalerts.exceptions;

import com.elverel.domain.content.dataalerts.exceptions.errorcodes.DataDrivenAlertErrorCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;

/**
 * Signals that site-wide data-driven alerts are turned off, reported as forbidden with
 * DDA_DISABLED.
 */
public class DataDrivenAlertsDisabledException extends ForbiddenOperationException {
  public DataDrivenAlertsDisabledException(String message) {
    super(DataDrivenAlertErrorCode.DDA_DISABLED, message);
  }
}
