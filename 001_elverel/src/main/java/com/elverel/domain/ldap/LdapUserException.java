package com.elverel.domain.ldap;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Exception reported for a user or group while visiting the users of a group
 */
public class LdapUserException extends DomainException
{
    /**
     * This is the type accepted by ILdapUsersInGroupVisitor.onException(ILdapObject, ...). Unlike
     * the other constructors, this one attaches no IErrorCode.
     */
    public LdapUserException()
    {
    }

    public LdapUserException(IErrorCode error)
    {
        super(error);
    }

    public LdapUserException(IErrorCode error, String message)
    {
        super(error, message);
    }

    public LdapUserException(IErrorCode error, String message, Throwable cause)
    {
        super(error, message, cause);
    }

    public LdapUserException(IErrorCode error, Throwable cause)
    {
        super(error, cause);
    }
}
