/*
 * Immutable pair of a project id and a publish frequency.
 */
package com.elverel.api.webclient.viewmodels;

public class AdminInsightsViewModel
{
    private final Integer m_projectId;
    private final Integer m_publishFrequency;

    public AdminInsightsViewModel(final Integer projectId)
    {
        m_projectId = projectId;
        // The one-argument form defaults the frequency to 0 rather than null, so
        // getPublishFrequency returns null only when null is passed to the two-argument
        // constructor.
        m_publishFrequency = 0;
    }

    public AdminInsightsViewModel(final Integer projectId, final Integer publishFrequency)
    {
        m_projectId = projectId;
        m_publishFrequency = publishFrequency;
    }

    public Integer getProjectId()
    {
        return m_projectId;
    }

    public Integer getPublishFrequency()
    {
        return m_publishFrequency;
    }
}
