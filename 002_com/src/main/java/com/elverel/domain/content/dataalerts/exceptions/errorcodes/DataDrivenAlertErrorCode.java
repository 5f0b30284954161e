package com.elverel.domain.content.dataalerts.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Numeric codes form one contiguous block from 210000 to 210009. Each constant keeps a fixed
 * value, so a new constant needs an unused number.
 */
public enum DataDrivenAlertErrorCode implements IErrorCode {
  /** Cannot create a data-driven alert for an uninitialized target */
  DDA_INVALID_TARGET(210000),

  /** Cannot create a data-driven alert with a blank title */
  DDA_TITLE_BLANK(210001),

  /** Title of the data-driven alert is beyond max length */
  DDA_TITLE_TOO_LONG(210002),

  /** Site-wide data-driven alerts are disabled */
  DDA_DISABLED(210003),

  /** An invalid data condition is defined for the data-driven alert */
  DDA_DATA_CONDITION_INVALID(210004),

  /** An invalid id is specified in data user */
  DDA_DATA_USER_ID_INVALID(210005),

  /** Datasource error such as authentication error etc. */
  DDA_DATASOURCE_ERROR(210006),

  /** User cannot view the target of data-driven alerts */
  DDA_USER_CANNOT_VIEW(210007),

  /** User cannot export image from the target of data-driven alerts */
  DDA_USER_CANNOT_EXPORT_IMAGE(210008),

  /** Unknown error */
  DDA_UNKNOWN_ERROR(210009);

  /**
   * Set once by the constructor and returned unchanged by getErrorCode.
   */
  private int m_errorCode;

  private DataDrivenAlertErrorCode(int errorCode) {
    m_errorCode = errorCode;
  }

  @Override
  public int getErrorCode() {
    return m_errorCode;
  }
}
