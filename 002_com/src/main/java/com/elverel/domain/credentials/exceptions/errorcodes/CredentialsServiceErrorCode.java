/*
 * Maps each credentials-service failure to a fixed integer code, which is stored at construction
 * and returned by getErrorCode. Secret.getString throws with SECRET_DATA_INCORRECT_FORMAT when
 * text is requested from a binary secret.
 */
package com.elverel.domain.credentials.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error codes related to the Credentials Service.
 */
public enum CredentialsServiceErrorCode implements IErrorCode {
  CREDENTIAL_NOT_FOUND(185000),
  CREDENTIAL_ALREADY_EXISTS(185001),
  PERMISSION_DENIED(185002),
  INVALID_ARGUMENT(185003),
  CREDENTIALS_SERVICE_INTERNAL_ERROR(150004),

  SECRET_DATA_INCORRECT_FORMAT(150005);

  private int m_errorCode;

  private CredentialsServiceErrorCode(final int errorCode) {
    this.m_errorCode = errorCode;
  }

  @Override
  public int getErrorCode() {
    return m_errorCode;
  }
}
