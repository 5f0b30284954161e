package com.elverel.domain.online.user;

/**
 * An object that can (optionally) be used to pass parameters to a user creation implementation.
 */
public interface ICreationContext
{
    /**
     * The vendor user that is attempting a user creation operation.
     *
     * @return the vendor user attempting the creation operation
     */
    IAuthUser getInviter();

    /**
     * Returns the Tableau site name.
     *
     * @return the Tableau site name
     */
    String getSiteName();

    /**
     * Returns the Tableau site login URL.
     *
     * @return the Tableau site login URL
     */
    String getSiteLoginUrl();

    /**
     * Returns the ID of the current site.
     *
     * @return ID of the current site
     */
    String getSiteId();
}
