package com.elverel.siteimportexport;

import com.elverel.domain.exceptions.SiteUnavailableException;
import com.elverel.domain.site.ISite;

/**
 * Encapsulates locking and unlocking a site.
 */
public interface ISiteLocker {

    /**
     * lockSite should lock the site given the site name.
     *
     * @param siteName name of site to lock.
     * @return current site status.
     */
    ISite.Status lockSite(String siteName) throws SiteUnavailableException;

    /**
     * unlockSite should unlock the site given the site name and previous status
     * of the site.
     *
     * @param siteName name of site to unlock.
     * @param previousStatus earlier status of the site before disable access.
     */
    void unlockSite(String siteName, ISite.Status previousStatus);
}
