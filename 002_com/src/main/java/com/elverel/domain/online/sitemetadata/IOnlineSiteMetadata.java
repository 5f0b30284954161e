package com.elverel.domain.online.sitemetadata;

import java.util.UUID;

/**
 * Metadata for a given Tableau Online site.
 */
public interface IOnlineSiteMetadata
{
    /**
     * Returns true if site the is a trial, false otherwise.
     *
     * @return true if site the is a trial, false otherwise.
     */
    boolean isTrial();

    /**
     * Set a boolean to indicate whether site is a trial.
     *
     * @param trial true if site is a trial, false otherwise
     */
    void setTrial(boolean trial);

    /**
     * Returns true if site is in beta, false otherwise.
     *
     * @return true if site is in beta, false otherwise.
     */
    boolean isBeta();

    /**
     * Returns the string representation of the Site type.
     *
     * @return the string representation of the Site type.
     */
    String getSiteTypeName();

    /**
     * Sets the string representation of the Site type.
     *
     * @param siteTypeName the string representation of the site type.
     */
    void setSiteTypeName(String siteTypeName);

    /**
     * Returns the UUID of the site.
     *
     * @return the UUID of the site.
     */
    UUID getUuid();

    /**
     * Sets the UUID of the site.
     *
     * @param uuid UUID of the site.
     */
    void setUuid(UUID uuid);

    /**
     * The time that the service will stop running.
     *
     * @return a String identifying the service stop time.
     */
    String getServiceDatetimeStop();

    /**
     * Sets the time that the service will stop running.
     *
     * @param dateTimeStop the service stop time to set
     */
    void setServiceDatetimeStop(String dateTimeStop);
}
