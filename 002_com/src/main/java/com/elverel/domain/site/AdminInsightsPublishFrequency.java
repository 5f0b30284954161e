package com.elverel.domain.site;

/**
 * How often the admin insights data source of a site is published. Stored as its id
 * (sites.admin_insights_publish_frequency).
 */
public enum AdminInsightsPublishFrequency {
    DAILY(0),
    WEEKLY(1);

    private final int m_id;

    AdminInsightsPublishFrequency(int id) {
        m_id = id;
    }

    public int getId() {
        return m_id;
    }

    /** The frequency of the given id; an unknown id gives DAILY. */
    public static AdminInsightsPublishFrequency fromId(int id) {
        return id == WEEKLY.m_id ? WEEKLY : DAILY;
    }
}
