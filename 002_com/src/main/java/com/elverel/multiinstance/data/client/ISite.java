package com.elverel.multiinstance.data.client;

import java.util.Set;
import java.util.UUID;

/**
 * Site info
 */
public interface ISite {

    /**
     * @return site id
     */
    UUID getId();

    /**
     * @return name of the site
     */
    String getName();

    /**
     * @return actual server site id
     */
    UUID getServerSiteId();

    /**
     * @return URI of the site
     */
    String getUri();

    /**
     * @return instance domain
     */
    String getInstanceDomain();

    /**
     * @return site state or null if not set
     */
    SiteState getState();

    /**
     * @return ids of the users who are members of the site
     */
    Set<String> getUsers();

    /**
     * Add user to the site
     *
     * @param user
     *     user id
     */
    void addUser(String user);

    boolean isActive();

    boolean isSuspended();

    boolean isMigrating();

    boolean isDeleted();

    /**
     * @return info about site as json string
     */
    String toJsonString();
}
