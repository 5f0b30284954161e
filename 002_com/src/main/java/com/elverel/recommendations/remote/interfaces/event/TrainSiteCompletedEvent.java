package com.elverel.recommendations.remote.interfaces.event;

/**
 * Event signalling that the recommendations have finished training for a site.
 */
public class TrainSiteCompletedEvent {
    /**
     * Final and set only by the constructor, so it never changes.
     */
    private final int m_siteId;

    public TrainSiteCompletedEvent(int siteId) {
        m_siteId = siteId;
    }

    public int getSiteId() {
        return m_siteId;
    }
}
