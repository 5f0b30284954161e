package com.elverel.domain.online.notifications;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Receives site lifecycle events. Implementations decide whether to forward them; the Zeus
 * implementation can drop any of them based on configuration flags.
 */
public interface IChangedSiteNotification {
    /**
     * Send a client notification for a site created event.
     *
     * @param actor The actor performing this modification.
     * @param newSite The site object that was created.
     */
    void siteCreated(IAuthenticatedUser actor, ISite newSite);

    /**
     * Send a client notification for a site deleted event.
     *
     * @param actor The actor performing this modification.
     * @param oldSite The site object that was deleted.
     */
    void siteDeleted(IAuthenticatedUser actor, ISite oldSite);

    /**
     * Send a client notification for a site changed event.
     *
     * @param actor The actor performing this modification.
     * @param oldSite The site which was modified.
     * @param newSite The modified site.
     */
    void siteUpdated(IAuthenticatedUser actor, ISite oldSite, ISite newSite);
}
