/*
 * A distinct DomainException subtype, so callers can catch search failures apart from connection
 * failures. Each constructor except the no-argument one passes its error code, message and cause
 * on to the matching superclass constructor.
 */
package com.elverel.domain.ldap;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

public class LdapSearchException extends DomainException
{
    public LdapSearchException()
    {
    }

    public LdapSearchException(IErrorCode error)
    {
        super(error);
    }

    public LdapSearchException(IErrorCode error, String message)
    {
        super(error, message);
    }

    public LdapSearchException(IErrorCode error, String message, Throwable cause)
    {
        super(error, message, cause);
    }

    public LdapSearchException(IErrorCode error, Throwable cause)
    {
        super(error, cause);
    }
}
