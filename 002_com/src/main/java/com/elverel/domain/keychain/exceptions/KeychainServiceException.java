/*
 * Domain exception for keychain service failures, carrying an error code and message, and
 * optionally the underlying cause, all handed to DomainException.
 */
package com.elverel.domain.keychain.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class KeychainServiceException extends DomainException
{
    public KeychainServiceException( IErrorCode code, String message )
    {
        super( code, message );
    }

    /**
     * Use this form when wrapping another failure, so the original throwable stays attached.
     */
    public KeychainServiceException( IErrorCode code, String message, Throwable cause )
    {
        super( code, message, cause );
    }

}
