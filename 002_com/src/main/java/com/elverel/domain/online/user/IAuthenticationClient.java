package com.elverel.domain.online.user;

/**
 * Tableau-specific interface for vendor user authentication and info.
 */
public interface IAuthenticationClient
{
    /**
     * Authenticate a user based on their user name and password.
     *
     * @param name the tableau user name of the user
     * @param password the user's password
     * @return an object that contains the signed-in vendor user and the sign-in status
     */
    IAuthResult authenticate(String name, String password);

    /**
     * Return the user associated with the user name in Tableau, or <code>null</code> if none exists.
     *
     * @param name the Tableau user name
     * @return the corresponding vendor user
     */
    IAuthUser lookupUserByName(String name);

    /**
     * Return the user associated with the user's ID in Tableau, or <code>null</code> if none exists.
     *
     * @param id the vendor ID of the user
     * @return the corresponding Tableau user
     */
    IAuthUser lookupUserById(String id);

    /**
     * Determine if user creation is allowed on this service.
     *
     * @return Returns <code>true</code> iff invitation links should just-in-time create users.
     */
    boolean canCreateUsers();

    /**
     * Find the Tableau user corresponding to the provided user name, invitation context; create if needed.
     *
     * @param name the user name of the vendor user
     * @param context values that may be associated with a new user
     * @return an object that contains the found or newly-created user and the result
     */
    IFindOrCreateResult findOrCreateUser(String name, ICreationContext context);
}
