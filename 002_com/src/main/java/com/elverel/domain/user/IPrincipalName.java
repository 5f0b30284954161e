package com.elverel.domain.user;

/**
 * The names of a principal (a user or a group) as shown in pickers and search results.
 */
public interface IPrincipalName {

    /** The kind of principal, e.g. user or group. */
    String getType();

    int getId();

    String getLuid();

    int getSiteId();

    String getUsername();

    String getDisplayName();

    String getDomainName();
}
