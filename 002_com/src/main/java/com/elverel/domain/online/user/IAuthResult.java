package com.elverel.domain.online.user;

/**
 * Represents the result of an authentication attempt.
 */
public interface IAuthResult
{
    /**
     * Returns the user who authenticated.
     *
     * @return the user that was authenticated
     */
    IAuthUser getUser();

    /**
     * Represents the status of the authentication attempt.
     */
    enum Status
    {
        /** User successfully authenticated. */
        SUCCESS,
        /** User provided invalid credentials. */
        INVALID,
        /** Account locked out (possibly temporary). */
        ACCOUNT_LOCKOUT,
        /** Failure, but not due to invalid user name or password. */
        UNKNOWN
    }

    /**
     * Returns the status of the authentication attempt.
     *
     * @return the status of the authentication attempt
     */
    Status getStatus();

    /**
     * Returns <code>true</code> if the authentication attempt succeeded.
     *
     * @return <code>true</code> if the authentication attempt succeeded
     */
    boolean isSuccessful();
}
