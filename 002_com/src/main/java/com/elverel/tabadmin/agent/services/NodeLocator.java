package com.elverel.tabadmin.agent.services;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for getting a list of worker nodes.
 *
 */
public final class NodeLocator
{
    private static Logger s_logger = LoggerFactory.getLogger(NodeLocator.class);
    private final IConfiguration m_config;

    public NodeLocator(IConfiguration config)
    {
        m_config = config;
    }

    /**
     * Get a list of service providers, ie. remote hosts on which
     * worker services are installed
     *
     * This filters out the local host and returns the list in a
     * random order.
     */
    public List<String> getRemoteHosts()
    {
        String workerHosts = m_config.getProperty("worker.hosts");
        String localHost = m_config.getProperty("host");
        List<String> hosts = new ArrayList<>(Arrays.asList(workerHosts.split(",")));
        /*
         * Compare ignoring case so the local host is removed
         * regardless of how its name is capitalized.
         */
        hosts.removeIf(n -> localHost.equalsIgnoreCase(n));
        s_logger.debug("Remote hosts are: {}", String.join(",", hosts));

        // A new seed on each call gives callers a different order each time, which spreads
        // requests across workers.
        Collections.shuffle(hosts, new Random(System.nanoTime()));
        return hosts;
    }
}
