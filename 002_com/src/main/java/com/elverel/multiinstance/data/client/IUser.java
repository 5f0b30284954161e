package com.elverel.multiinstance.data.client;

import java.util.Collection;

/**
 * User info
 */
public interface IUser {

    /**
     * @return user id
     */
    String getId();

    /**
     * @return username of the user or null if not set
     */
    String getUsername();

    /**
     * @return sites where the user is a member
     */
    Collection<ISite> getSites();

    /**
     * @return info about user as json string
     */
    String toJsonString();

}
