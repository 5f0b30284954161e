package com.elverel.recommendations.remote.interfaces.content;

/**
 * Requests indexing for one site; nothing is returned to await.
 */
public interface IRemoteSearchIndexScheduler {
    /**
     * Schedules recommendations indexing for a site.
     * @param siteId the id of the site to index
     */
    public void scheduleRecommendationsIndexingForSite(int siteId);

}
