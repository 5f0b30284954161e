/*
 * Login failure with the code fixed to CLIENT_CERTIFICATE_USERNAME_NOT_FOUND; callers supply only
 * the message, to which DomainException appends the code.
 */
package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

public class CertificateUsernameNotFoundLoginFailedException extends LoginFailedException {
    public CertificateUsernameNotFoundLoginFailedException(String message) {
        super(CommonErrorCode.CLIENT_CERTIFICATE_USERNAME_NOT_FOUND, message);
    }
}
