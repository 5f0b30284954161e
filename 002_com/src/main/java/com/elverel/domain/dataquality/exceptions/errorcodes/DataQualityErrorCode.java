package com.elverel.domain.dataquality.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * DataQuality-specific errors start with 35, followed by 4 digits
 * identifying the error within the domain. The series of error numbers
 * start at 350000.
 */
public enum DataQualityErrorCode implements IErrorCode {

  /**
   * Changing a constant's number changes the code callers receive for that error.
   */
  INVALID_CONTENT_ID(350000),
  INVALID_INDICATOR_NAME(350001),
  DATA_QUALITY_TYPE_GREATER_THAN_MAX_LENGTH(350002),
  INVALID_CONTENT_TYPE(350003),
  INVALID_ID(350004),
  INVALID_LUID(340005),
  DUPLICATE_DATA_QUALITY(350006),
  NO_DATA_QUALITY_INDICATORS_FOUND(350007),
  FEATURE_DISABLED(350008),
  DATA_QUALITY_MESSAGE_LENGTH_OUT_OF_BOUNDS(350009),
  INVALID_DATA_QUALITY_TRIGGER_TYPE(350010);

  /**
   * Numeric code reported through IErrorCode, set once per constant by the constructor and never
   * reassigned.
   */
  private int m_errorCode;

  private DataQualityErrorCode(int errorCode) {
    m_errorCode = errorCode;
  }

  @Override
  public int getErrorCode() {
    return m_errorCode;
  }
}
