/*
 * Enumerates metric error codes, each tied to a fixed integer that getErrorCode returns through
 * IErrorCode.
 */
package com.elverel.domain.content.metrics.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum MetricErrorCode implements IErrorCode {
  /**
   * Codes 300000 to 300008 cover general, move, creation and naming failures; 300003 is not used.
   */
  METRIC_ERROR_UNKNOWN(300000),
  METRIC_DESTINATION_PROJECT_NOT_FOUND(300001),
  METRIC_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT(300002),
  METRIC_MOVE_INSUFFICIENT_PERMISSIONS_ON_METRIC(300004),
  METRIC_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT(300005),
  METRIC_CREATION_FORBIDDEN_IN_PERSONAL_SPACE(300006),
  METRIC_OWNER_DOES_NOT_HAVE_CREATE_REFRESH(300007),
  METRIC_MULTIPLE_METRICS_WITH_NAME_IN_PROJECT(300008),

  /**
   * In several codes below, the last three digits match the HTTP status of the same meaning, such
   * as 300403 for permissions, 300404 for not found and 300500 for internal errors.
   */
  METRIC_BAD_REQUEST_ERROR(300400),
  METRIC_INSUFFICIENT_PERMISSIONS(300403),
  METRIC_NOT_FOUND(300404),
  METRIC_INVALID_REQUEST_ERROR(300422),
  METRIC_DESCRIPTION_TOO_LONG(300423),
  METRIC_NAME_ALREADY_EXISTS(300424),
  METRIC_NAME_TOO_LONG(300425),
  METRIC_CHANGE_OWNER_TO_GUEST(300426),
  METRIC_CHANGE_OWNER_DISABLED(300427),

  METRIC_INTERNAL_ERROR(300500),
  METRIC_SERVICE_UNAVAILABLE(300502),
  METRIC_SERVICE_REQUEST_FAILED(300503),
  METRIC_METADATA_OVERWRITE_FAILED(300512);

  /**
   * Set only by the constructor; every constant has a distinct value.
   */
  private int m_errorCode;

  private MetricErrorCode(final int errorCode) {
    m_errorCode = errorCode;
  }

  @Override
  public int getErrorCode() {
    return m_errorCode;
  }
}
