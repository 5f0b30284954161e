package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Service for queuing recommendations jobs.
 */
public interface IRecommendationsBackgroundJobService {

    /**
     *  Queue a recommendations job for the actor's current site ID with the actor's user ID.
     *  This method will not queue multiple recommendations jobs for the same site.
     *  @param actor    the current user
     */
    void queueJobForCurrentSite(IAuthenticatedUser actor);

    /**
     *  Queue a recommendations job for all sites with the actor's user ID.
     *  This method will not queue multiple recommendations jobs for the same site.
     *  @param actor    the current user
     */
    void queueJobForAllSites(IAuthenticatedUser actor);

    /**
     * This method will not queue multiple recommendations jobs for the same site.
     *
     * @param actor the current user
     * @param siteIdList list of siteId's.
     */
    void queueJobForSites(IAuthenticatedUser actor, List<Integer> siteIdList);
}
