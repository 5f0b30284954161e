package com.elverel.telemetry.client;

import java.util.LinkedHashMap;
import java.util.Map;

/** Where the reporting service runs; its properties are added to every event. */
public class DeploymentInfo
{
    private final Map<String, String> m_properties = new LinkedHashMap<>();

    public DeploymentInfo(String serviceName)
    {
        put("service_name", serviceName);
    }

    protected final void put(String name, String value)
    {
        if (value != null)
        {
            m_properties.put(name, value);
        }
    }

    public Map<String, String> getProperties()
    {
        return m_properties;
    }
}
