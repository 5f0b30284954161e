/*
 * Locks a site for import or export and later restores it. Both methods look up the site by URL
 * namespace and get a service process user for that site. They then change the site's status
 * inside a single-site query scope, in a transaction that rolls back on any exception. Callers
 * must keep the status that lockSite returns and pass it to unlockSite, or the site stays locked.
 */
package com.elverel.siteimportexport;

import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.SiteUnavailableException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SiteLocker implements ISiteLocker {

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ISiteService m_siteService;
    private final ISessionService m_sessionService;
    private final IAuthorizationService m_authorizationService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public SiteLocker(
        ISiteService siteService,
        ISessionService sessionService,
        IAuthorizationService authorizationService,
        ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_siteService = siteService;
        m_sessionService = sessionService;
        m_authorizationService = authorizationService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Locks the site and deletes all of its sessions.
     *
     * @return the status the site had before it was locked
     * @throws SiteUnavailableException if the site was already locked.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISite.Status lockSite(String siteUrlNamespace) throws SiteUnavailableException {
        m_logger.info("Locking site {}.", siteUrlNamespace);
        // The log line runs first, so a null namespace is still logged before the
        // NullPointerException.
        Preconditions.checkNotNull(siteUrlNamespace);
        final ISite site = m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
        final ISite.Status originalStatus = site.getStatus();
        // A second lock is refused because it would return locked as the original status, and
        // unlockSite would then restore locked.
        if (originalStatus == ISite.Status.locked) {
            m_logger.error("Site  {} already locked.", siteUrlNamespace);
            throw new SiteUnavailableException("Site already locked and unavailable to lock.");
        }
        // The process user is resolved once, outside the scoped block, and becomes the actor
        // recorded for the status change.
        final IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> {
            m_siteService.updateSiteAvailability(
                        processUser,
                        site.getId(),
                        ISite.Status.locked);
            // Sessions are deleted after the status update in the same scope and transaction, so a
            // failure here also rolls back the lock.
            m_sessionService.deleteAllSessionsForSite(site.getId(), true);
        });
        // The pre-lock status goes back to the caller; if the site was in some status S,
        // unlockSite must later receive S.
        return originalStatus;
    }

    /**
     * Puts the site back in the given original status.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void unlockSite(String siteUrlNamespace, ISite.Status originalStatus) {
        // Calling toString on originalStatus means a null status throws here, before the namespace
        // check.
        m_logger.info("Unlocking site {} and putting it back in {} state.", siteUrlNamespace, originalStatus.toString());
        Preconditions.checkNotNull(siteUrlNamespace);
        final ISite site = m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
        final IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        // The stored status is written unconditionally; the current status is not checked to be
        // locked first.
        m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> {
            m_siteService.updateSiteAvailability(
                    processUser,
                    site.getId(),
                    originalStatus);
        });
    }
}
