package com.elverel.domain.slackversioning;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;

/**
 * Service to help manage upgrade notices to all site admins whose sites are connected to slack.
 */
public interface ISlackVersionService {
    /**
     * Gather a collection of site admins for all sites connected to slack.
     * @param processUser - user context for read access rights
     */
    Collection<IUser> getAdminsOfSlackConnectedSites(IAuthenticatedUser processUser);

    /**
     * @return the notifier status
     */
    boolean isNotifierActive();

    /**
     * Activates the notifier so that it can run.
     */
    void activateNotifier();

    /**
     * Deactivates the notifier until it is re-launched.
     */
    void deactivateNotifier();
}
