/*
 * Defines numeric error codes for unified data connection failures. Each constant stores its fixed
 * code and returns it through IErrorCode.getErrorCode; the codes run consecutively from 160000.
 */
package com.elverel.domain.content.datasources.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum UnifiedDataConnectionErrorCode implements IErrorCode {

  // Unified Connection errors
  UNIFIED_DATACONNECTION_NULL_OR_EMPTY_DATASOURCE_IDS(160000),
  OPERATION_ONLY_SUPPORTED_FOR_PUBLISHED_DATASOURCE(160001),
  SEARCH_SERVICE_ERROR(160002);

  private int m_errorCode;

  private UnifiedDataConnectionErrorCode(int code) {
    m_errorCode = code;
  }

  @Override
  public int getErrorCode() {
    return m_errorCode;
  }
}
