/*
 * Finds the admins of Slack-connected sites by paging through site ids and keeping each site for
 * which the token provider reports a token. It then merges the admins of those sites into one set.
 * It also manages one persisted notifier flag: the DAO's entity stores hasExecuted, and "active"
 * is its negation. Activating writes false and deactivating writes true, each in a transaction
 * that rolls back on any exception.
 */
package com.elverel.domain.slackversioning;

import com.elverel.domain.site.ISiteService;
import com.elverel.domain.slack.interfaces.TokenLocator;
import com.elverel.domain.slack.servicehooks.ISlackTokenProvider;
import com.elverel.domain.slackversioning.dao.ISlackVersionUpdateNotifierDao;
import com.elverel.domain.slackversioning.entity.SlackVersionNotifierEntity;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation for service to help manage upgrade notices to all site admins whose sites are connected to slack.
 */
@Component
public class SlackVersionService implements ISlackVersionService {

    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Size of each site id page; a page shorter than this ends the paging loop in
     * getConnectedSiteIds.
     */
    public static final int PAGE_SIZE = 1000;

    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final ISlackTokenProvider m_slackTokenProvider;
    private final ISlackVersionUpdateNotifierDao m_updateNotifierDao;

    @Autowired
    public SlackVersionService(final ISiteService siteService,
                               final IUserService userService,
                               final ISlackTokenProvider slackTokenProvider,
                               final ISlackVersionUpdateNotifierDao updateNotifierDao) {
        m_siteService = siteService;
        m_userService = userService;
        m_slackTokenProvider = slackTokenProvider;
        m_updateNotifierDao = updateNotifierDao;
    }

    @Override
    public Collection<IUser> getAdminsOfSlackConnectedSites(final IAuthenticatedUser processUser) {
        // Both steps use processUser, so only sites and admins visible to that user are
        // considered.
        List<Integer> connectedSiteIds = getConnectedSiteIds(processUser);
        return getSiteAdmins(processUser, connectedSiteIds);
    }

    /**
     * Method to get of list sites that are connected to slack.
     * @param processUser - user context for read access rights
     */
    private List<Integer> getConnectedSiteIds(final IAuthenticatedUser processUser) {
        List<Integer> connectedSiteIds = new ArrayList<>();
        // Cursor for paging: it starts at 0 and then becomes the last id of the previous page.
        int startSiteId = 0;
        List<Integer> siteIds;
        do {
            siteIds = m_siteService.getSiteIds(processUser, startSiteId, PAGE_SIZE);

            for (Integer siteId : siteIds) {
                // Each site costs one token lookup; a site counts as connected only if a token is
                // available for it.
                if (m_slackTokenProvider.isTokenAvailable(new TokenLocator(siteId))) {
                    connectedSiteIds.add(siteId);
                }
            }

            // Example: if a full page of 1000 ends with id 1523, the next request starts at 1523.
            // An empty page keeps the old cursor, and the loop then stops because 0 is not 1000.
            startSiteId = (siteIds.size() > 0 ? siteIds.get(siteIds.size() - 1) : startSiteId);
        } while (PAGE_SIZE == siteIds.size());

        m_logger.info("Found {} sites connected to slack", connectedSiteIds.size());
        return connectedSiteIds;
    }

    private Set<IUser> getSiteAdmins(final IAuthenticatedUser processUser, List<Integer> connectedSiteIds) {
        // A set drops an admin returned for more than one site, as far as IUser's equals and
        // hashCode treat them as the same.
        Set<IUser> siteAdmins = new HashSet<>();
        for (Integer siteId : connectedSiteIds) {
            siteAdmins.addAll(m_userService.findAllSiteAdmins(processUser, siteId));
        }

        m_logger.info("Found {} admins of sites connected to slack", siteAdmins.size());
        return siteAdmins;
    }

    /**
     * Method to find the status of notifier
     *
     * @return true if notifier is not executed
     */
    @Override
    public boolean isNotifierActive() {
        SlackVersionNotifierEntity entity = m_updateNotifierDao.getSlackVersionNotifierEntity();
        // Active means the stored hasExecuted flag is false.
        boolean hasExecuted = entity.getHasExecuted();

        m_logger.info("isNotifierActive.hasExecuted={}", hasExecuted);

        return !hasExecuted;
    }

    /**
     * Method to activate the notifier
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void activateNotifier() {
        updateHasExecuted(false);
    }

    /**
     * Method to deactivate the notifier
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deactivateNotifier() {
        updateHasExecuted(true);
    }

    /**
     * Method to update notifier status
     *
     * @param hasExecuted notifier has been executed
     */
    private void updateHasExecuted(final boolean hasExecuted) {
        // Reads, changes and merges the single notifier entity inside the caller's transaction, so
        // a failed merge rolls back with activateNotifier or deactivateNotifier.
        SlackVersionNotifierEntity entity = m_updateNotifierDao.getSlackVersionNotifierEntity();
        entity.setHasExecuted(hasExecuted);
        m_updateNotifierDao.merge(entity);
    }
}
