package com.elverel.tabadmin.agent.core;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Provides information about the agent.
 */
@Component
public class AgentInfoProvider
{
    private static Logger s_logger = LoggerFactory.getLogger(AgentInfoProvider.class);

    /**
     * Creates a new {@link AgentInfoProvider}.
     */
    AgentInfoProvider()
    {

    }

    /**
     * Attempts to retrieve the name of the agent.
     */
    public String getLocalName()
    {
        String hostName = null;

        // Any lookup failure is logged and not rethrown, so callers must expect a null name.
        try
        {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            s_logger.error("Failed to retrieve host name for this agent.", e);
        }

        return hostName;
    }
}
