package com.elverel.domain.site.service.observers;

/**
 * What happened to a site.
 */
public enum SiteChangeTypes {
    CREATE,
    CREATE_DEFAULT_SITE,
    UPDATE,
    DELETE
}
