package com.elverel.domain.online.user;

/**
 * Represents a user.
 */
public interface IAuthUser
{
    /**
     * Returns the vendor-defined immutable ID for the user.
     *
     * @return the vendor-defined immutable ID for the user.
     */
    String getId();

    /**
     * Returns a user name that the user can use to authenticate.
     *
     * @return a user name
     */
    String getName();

    /**
     * Returns the display name of the user, which may be <code>null</code> or empty.
     *
     * @return the display name of the user
     */
    String getDisplayName();

    /**
     * Returns the email address of the user, which may be <code>null</code> or empty.
     *
     * @return the email address of the user
     */
    String getEmail();
}
