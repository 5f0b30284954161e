package com.elverel.domain.online.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Online-specific errors start with 45, followed by 4 digits
 * identifying the error within the domain. The series of error numbers
 * start at 450000.
 */
public enum OnlineErrorCode implements IErrorCode {

  STORAGE_EXCEPTION(450000),
  INVALID_IMAGE(450001),
  IMAGE_PROCESSING_ERROR(450002);

  private int m_errorCode;

  private OnlineErrorCode(int errorCode) {
    m_errorCode = errorCode;
  }

  @Override
  public int getErrorCode() {
    return m_errorCode;
  }
}
