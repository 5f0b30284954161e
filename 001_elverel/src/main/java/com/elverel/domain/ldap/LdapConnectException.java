/*
 * A distinct DomainException subtype, so callers can catch connection failures apart from search
 * failures. Each constructor except the no-argument one passes its error code, message and cause
 * on to the matching superclass constructor.
 */
package com.elverel.domain.ldap;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class LdapConnectException extends DomainException
{
    public LdapConnectException()
    {
    }

    public LdapConnectException(IErrorCode error)
    {
        super(error);
    }

    public LdapConnectException(IErrorCode error, String message)
    {
        super(error, message);
    }

    public LdapConnectException(IErrorCode error, String message, Throwable cause)
    {
        super(error, message, cause);
    }

    public LdapConnectException(IErrorCode error, Throwable cause)
    {
        super(error, cause);
    }
}
