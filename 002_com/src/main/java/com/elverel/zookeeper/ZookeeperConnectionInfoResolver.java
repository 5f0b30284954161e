/*
 * Builds ZooKeeper host lists and per-host port assignments from configuration settings.
 * resolveHostsToLowerCase reads the comma-separated host list for one ensemble id. The
 * config-based resolvePorts maps each of those hosts to client, secure client, peer and leader
 * ports through PortConfigurationExtractor. The list-based resolvePorts instead derives ports from
 * base constants plus the ensemble id, and takes per-host client ports that extractClientPorts
 * parses from "host:port" entries. Every returned map is a case-insensitive TreeMap, so host
 * lookups ignore case and iterate alphabetically rather than in config order.
 */
package com.elverel.zookeeper;

import com.google.common.base.Preconditions;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ZookeeperConnectionInfoResolver
{
    private static Logger s_logger =
        LoggerFactory.getLogger(ZookeeperConnectionInfoResolver.class);

    private ZookeeperConnectionInfoResolver() { }

    /**
     * Resolves all Zookeeper hosts from config to a list of all hosts in lower case,
     * in the order they appear in the config.
     */
    static List<String> resolveHostsToLowerCase(
        final IConfigurationSettings config,
        final int ensembleId)
        throws FileNotFoundException, IOException
    {
        // A null config fails here with IllegalArgumentException before any key is built or read.
        Preconditions.checkArgument(config != null);

        List<String> zkHostsAsList = null;
        // The ensemble id is appended to the key, so ensembleId 1 reads
        // "coordinationservice.hosts1".
        final String key = String.format("coordinationservice.hosts%d", ensembleId);
        String zkHosts = config.getString(key);

        // A missing or empty value is rejected, so a successful call always returns at least one
        // entry.
        if (zkHosts == null || zkHosts.isEmpty())
        {
            throw new RuntimeException(String.format(
                "Unable to find a valid config value for key '%s'. Or such key doesn't exists.", key));
        }

        s_logger.debug("ZooKeeper hosts found: {}", zkHosts);

        // Convert to lowercase for host name matching.
        zkHostsAsList = Arrays.asList(zkHosts.toLowerCase().split(","));

        // Entries are not trimmed, so "a, b" yields " b" with its leading space. The list is
        // fixed-size, backed by the split array, so add or remove on it throws
        // UnsupportedOperationException.
        return zkHostsAsList;
    }

    /** Resolves client, secure_client, peer, and leader ports for each Zookeeper host in the config
     * in lower case. */
    static Map<String, ZooKeeperBootstrapConfig.PortInfo> resolvePorts(
        final IConfigurationSettings config,
        final List<String> zkHostsOrdered,
        final int ensembleId)
    {
        // Only the host list is checked; a null config fails on the next line with a
        // NullPointerException instead.
        Preconditions.checkArgument(zkHostsOrdered != null);

        // When mTLS is off, the secure_client port is never looked up and stays 0 in every
        // PortInfo.
        final boolean zkMTLS = config.getBoolean("features.ZkMTLS");

        final String serviceName = ServiceConfiguration.ZOOKEEPER.getServiceName();
        // Case-insensitive ordering means hosts differing only by case share one entry, and the
        // later one in the list wins.
        final Map<String, ZooKeeperBootstrapConfig.PortInfo> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // In hosted mode, the four ports are resolved once from worker0 and the same values are
        // given to every host.
        if (config.getBoolean("zookeeper.hosted"))
        {
            PortConfigurationExtractor portExtractor = new PortConfigurationExtractor(config);
            final String workerN = "worker0";
            // The extractor returns long values; they are narrowed with an int cast when PortInfo
            // is built below.
            final long clientPort = portExtractor.getPortForServiceInstance(serviceName, workerN, "client", ensembleId);

            long secureClientPort = 0;
            if (zkMTLS)
            {
                secureClientPort = portExtractor.getPortForServiceInstance(serviceName, workerN, "secure_client", ensembleId);
            }

            final long peerPort = portExtractor.getPortForServiceInstance(serviceName, workerN, "peer", ensembleId);
            final long leaderPort = portExtractor.getPortForServiceInstance(serviceName, workerN, "leader", ensembleId);

            s_logger.debug("Using worker0 ports for all Zookeeper hosts");
            for (String zkHost : zkHostsOrdered)
            {
                // Lowercasing keeps the stored key and the logged name consistent with
                // resolveHostsToLowerCase.
                zkHost = zkHost.toLowerCase();

                if (zkMTLS)
                {
                    s_logger.debug("ZooKeeper host: {}, clientPort: {}, secureClientPort: {}, peerPort: {}, leaderPort: {}",
                        zkHost, clientPort, secureClientPort, peerPort, leaderPort);
                }
                else
                {
                    s_logger.debug("ZooKeeper host: {}, clientPort: {}, peerPort: {}, leaderPort: {}",
                        zkHost, clientPort, peerPort, leaderPort);
                }

                result.put(
                        zkHost,
                        new ZooKeeperBootstrapConfig.PortInfo(
                                (int) clientPort,
                                (int) secureClientPort,
                                (int) peerPort,
                                (int) leaderPort));
            }
        }
        else
        {
            // Otherwise each host is matched against the worker.hosts list, so each host gets the
            // ports configured for its own worker entry.
            final String workerHosts = config.getString("worker.hosts");
            for (String zkHost : zkHostsOrdered)
            {
                zkHost = zkHost.toLowerCase();

                PortConfigurationExtractor portExtractor = new PortConfigurationExtractor(config);
                // The worker name found for this host selects which worker's service ports are
                // read for the four port kinds.
                final String workerN = PortConfigurationExtractor.getWorkerN(zkHost, workerHosts);
                final long clientPort = portExtractor.getPortForServiceInstance(serviceName, workerN, "client", ensembleId);

                long secureClientPort = 0;
                if (zkMTLS)
                {
                    secureClientPort = portExtractor.getPortForServiceInstance(serviceName, workerN, "secure_client", ensembleId);
                }

                final long peerPort = portExtractor.getPortForServiceInstance(serviceName, workerN, "peer", ensembleId);
                final long leaderPort = portExtractor.getPortForServiceInstance(serviceName, workerN, "leader", ensembleId);

                if (zkMTLS)
                {
                    s_logger.debug("ZooKeeper host: {}, clientPort: {}, secureClientPort: {}, peerPort: {}, leaderPort: {}",
                        zkHost, clientPort, secureClientPort, peerPort, leaderPort);
                }
                else
                {
                    s_logger.debug("ZooKeeper host: {}, clientPort: {}, peerPort: {}, leaderPort: {}",
                        zkHost, clientPort, peerPort, leaderPort);
                }

                result.put(
                        zkHost,
                        new ZooKeeperBootstrapConfig.PortInfo(
                                (int) clientPort,
                                (int) secureClientPort,
                                (int) peerPort,
                                (int) leaderPort));
            }
        }

        // The map iterates in alphabetical host order, not the order of zkHostsOrdered.
        return result;
    }

    /**
     * Resolves client, secure_client, peer, and leader ports for given ZooKeeper hosts.
     */
    static Map<String, ZooKeeperBootstrapConfig.PortInfo> resolvePorts(
            final List<String> allHostsOrdered,
            final int ensembleId,
            final Map<String, Integer> explicitClientPorts,
            final boolean zkMTLS)
    {
        // explicitClientPorts must also be non-null; it is dereferenced for every host without a
        // check.
        Preconditions.checkArgument(allHostsOrdered != null);

        final Map<String, ZooKeeperBootstrapConfig.PortInfo> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (final String hostname : allHostsOrdered)
        {
            // Default ports are the base values offset by the ensemble id, e.g. ensembleId 2 gives
            // client 12002, peer 13002, leader 14002 and, with mTLS, secure 15002.
            int clientPort = ZookeeperDefaultConstant.BASE_CLIENT_PORT + ensembleId;
            int peerPort = ZookeeperDefaultConstant.BASE_PEER_PORT + ensembleId;
            int leaderPort = ZookeeperDefaultConstant.BASE_LEADER_PORT + ensembleId;
            int secureClientPort = 0;
            if (zkMTLS)
            {
                secureClientPort = ZookeeperDefaultConstant.BASE_SECURE_CLIENT_PORT + ensembleId;
            }

            // The lookup is exact-case unless the map itself is case-insensitive, as the one built
            // by extractClientPorts is.
            final Integer explicitClientPort = explicitClientPorts.get(hostname);
            if (explicitClientPort != null)
            {
                clientPort = explicitClientPort;
                // The other ports are spaced 1000 apart above the explicit client port, and the
                // ensemble id is added again. Example: client 2181 with ensembleId 1 gives peer
                // 3182, leader 4182 and secure 5182.
                peerPort = clientPort + ZookeeperDefaultConstant.DEFAULT_NEXT_PORT_INCREMENT + ensembleId;
                leaderPort = clientPort + 2 * ZookeeperDefaultConstant.DEFAULT_NEXT_PORT_INCREMENT + ensembleId;
                if (zkMTLS)
                {
                    secureClientPort = clientPort + 3 * ZookeeperDefaultConstant.DEFAULT_NEXT_PORT_INCREMENT + ensembleId;
                }
            }

            // Only the upper bound is checked. Example: an explicit client port of 63000 with
            // ensembleId 0 gives leader 65000, which passes, but secure 66000, which throws when
            // mTLS is on.
            if (clientPort > ZookeeperDefaultConstant.PORT_RANGE_MAX)
            {
                throw new IllegalArgumentException(String.format("Invalid client port %d", clientPort));
            }
            if (zkMTLS)
            {
                if (secureClientPort > ZookeeperDefaultConstant.PORT_RANGE_MAX)
                {
                    throw new IllegalArgumentException(String.format("Invalid secure client port %d", secureClientPort));
                }
            }
            if (peerPort > ZookeeperDefaultConstant.PORT_RANGE_MAX)
            {
                throw new IllegalArgumentException(
                    String.format("Invalid peer port %d. Try to use a lower client port.", peerPort));
            }
            if (leaderPort > ZookeeperDefaultConstant.PORT_RANGE_MAX)
            {
                throw new IllegalArgumentException(
                    String.format("Invalid leader port %d. Try to use a lower client port.", leaderPort));
            }

            // With mTLS off, secureClientPort is logged and stored as 0.
            s_logger.debug("ZooKeeper host: {}, clientPort: {}, secureClientPort: {}, peerPort: {}, leaderPort: {}",
                           hostname, clientPort, secureClientPort, peerPort, leaderPort);
            result.put(
                    hostname,
                    new ZooKeeperBootstrapConfig.PortInfo(
                            clientPort,
                            secureClientPort,
                            peerPort,
                            leaderPort));
        }

        return result;
    }

    /**
     * Reads the unsuffixed "coordinationservice.hosts" key as comma-separated "host:port" entries,
     * where a port may carry a "/..." suffix. Example: "ZK1:2181,zk2:2182/app" yields {zk1=2181,
     * zk2=2182}.
     */
    static Map<String, Integer> extractClientPorts(final IConfigurationSettings config)
    {
        final Map<String, Integer> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final String hostsAndPorts = config.getString("coordinationservice.hosts");

        // The key may not exist at all.
        if (hostsAndPorts == null)
        {
            return result;
        }

        for (final String hostPort : hostsAndPorts.split(","))
        {
            final String[] tokens = hostPort.split(":");
            // Entries without a colon, or with more than one colon, are rejected rather than
            // skipped.
            if (tokens.length != 2)
            {
                throw new RuntimeException(
                    String.format("Invalid ZooKeeper host/port entry from %s: %s",
                                  "coordinationservice.hosts",
                                  hostPort));
            }

            // Only text after the first character is treated as a suffix, so a port part that
            // starts with '/' is kept whole. Integer.valueOf then throws NumberFormatException, as
            // it does for any non-numeric port.
            final int index = tokens[1].indexOf('/');
            final String portString = index > 0 ? tokens[1].substring(0, index) : tokens[1];
            // Keys are lowercased; a host that repeats, in any case, keeps the port from its last
            // entry.
            result.put(tokens[0].toLowerCase(), Integer.valueOf(portString));
        }

        return result;
    }
}
