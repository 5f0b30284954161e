/*
 * Pairs the service environment inferred once at construction with the service registration, and
 * derives a unique name for this instance. The name is computed on first request and cached; it
 * comes from the environment, or from registration data when that lookup throws.
 */
package com.elverel.service;

import com.elverel.config.ServiceRegistrationHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppEnvironment
{
    private final ServiceRegistrationHolder m_registration;
    private final ServiceEnvironment m_serviceEnvironment;
    private final Logger m_logger;
    private String m_serviceUniqueName;

    public AppEnvironment(ServiceRegistrationHolder registration)
    {
        m_serviceEnvironment = StartupHelpers.inferTabServiceEnvironment();
        m_registration = registration;
        m_logger = LoggerFactory.getLogger(getClass());
    }

    public ServiceEnvironment getServiceEnvironment()
    {
        return m_serviceEnvironment;
    }

    /**
     * Synchronized so that concurrent first callers compute and store the name once. Later calls
     * return the cached value, even when it came from the fallback.
     */
    public synchronized String getServiceUniqueName()
    {
        if (m_serviceUniqueName != null)
        {
            return m_serviceUniqueName;
        }
        try
        {
            m_serviceUniqueName = m_serviceEnvironment.getUniqueName();
        }
        catch (Exception ex)
        {
            getLogger().warn("No service environment found.", ex);
            // fall back to the service name plus the instance id, cut at its last colon
            String instanceId = m_registration.getId().getInstanceId();
            // Example: service "web" with instance id "host:8080" gives "web_host", while an id
            // with no colon is used whole.
            int ix = instanceId.lastIndexOf(":");
            if (ix != -1)
            {
                instanceId = instanceId.substring(0, ix);
            }
            m_serviceUniqueName = getServiceName() + "_" + instanceId;
        }
        return m_serviceUniqueName;
    }

    protected String getServiceName()
    {
        return m_registration.getId().getService();
    }

    protected Logger getLogger()
    {
        return m_logger;
    }
}
