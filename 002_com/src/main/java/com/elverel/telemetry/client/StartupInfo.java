package com.elverel.telemetry.client;

/** What the client is started with: the endpoint events are posted to, and the computed properties. */
public class StartupInfo
{
    private final String m_endpoint;
    private final ComputedPropertiesSettings m_computedPropertiesSettings = new ComputedPropertiesSettings();

    /**
     * @param endpoint URL the events are posted to; empty or null to report nothing
     */
    public StartupInfo(String endpoint)
    {
        m_endpoint = endpoint;
    }

    public String getEndpoint()
    {
        return m_endpoint;
    }

    public ComputedPropertiesSettings getComputedPropertiesSettings()
    {
        return m_computedPropertiesSettings;
    }
}
