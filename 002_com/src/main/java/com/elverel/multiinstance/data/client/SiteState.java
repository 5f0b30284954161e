package com.elverel.multiinstance.data.client;

/**
 * State of a site in the multi instance data service.
 */
public enum SiteState {
    ACTIVE,
    SUSPENDED,
    MIGRATING,
    DELETED
}
