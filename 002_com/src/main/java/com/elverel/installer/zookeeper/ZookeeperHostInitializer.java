/*
 * Describes the local machine as a topology Host, records it in ZooKeeper, and seeds the counter
 * used to number hosts. getCurrentHost gathers addresses and hardware figures.
 * initializeCurrentHost writes that description to the layout's ZooKeeper host path, but only if
 * nothing is there yet.
 */
package com.elverel.installer.zookeeper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.environment.crossplatform.SystemInformation;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.topology.Host;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZookeeperHostInitializer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ZookeeperHostInitializer.class);

    /**
     * Used both as this first host's ordinal and as the host counter's starting value, so the two
     * agree.
     */
    private static final long INITIAL_NODE_ORDINAL = 1;

    public static Host getCurrentHost(SystemInformation systemInformation)
    {
        // Configuration and topology versions are fixed at "1", and the canonical address is the
        // literal "localhost". The machine's detected addresses go into the potential-address list
        // instead.
        Host host= new Host.Builder()
            .withConfigurationVersion("1")
            .withTopologyVersion("1")
            .withPotentialAddresses(new NetworkAddressProvider().getMachineAddresses())
            .withCanonicalAddress("localhost")
            .withProcessorCount(systemInformation.getProcessorCount())
            .withAvailableMemory(systemInformation.getTotalMemoryMB())
            .withTotalDiskSpace(systemInformation.getTotalDiskSpaceGB())
            .withNodeOrdinal(INITIAL_NODE_ORDINAL)
            .build();

        return host;
    }

    public void initializeCurrentHost(Supplier<ZooKeeperWorker> zkWorker, TabadminZNodeLayout zNodeLayout, SystemInformation systemInformation, ObjectMapper mapper) throws Exception
    {
        String initialHostPath = zNodeLayout.getZooKeeperHostPath();
        Host host = getCurrentHost(systemInformation);
        initializeHost(initialHostPath, host, zkWorker, mapper);
    }

    public void initializeNodeIdGenerator(Supplier<ZooKeeperWorker> zkWorker, TabadminZNodeLayout zNodeLayout)
            throws Exception
    {
        zkWorker.get().initializeCounter(zNodeLayout.getZooKeeperHostsPath(), INITIAL_NODE_ORDINAL);
    }

    public void initializeHost(String hostPath, Host host, Supplier<ZooKeeperWorker> zkWorker, ObjectMapper mapper) throws Exception
    {
        LOGGER.info("Checking if Host node at path {} is initialized.", hostPath);
        // An existing host node is left unchanged, so rerunning does not refresh hardware figures
        // or addresses.
        if (!zkWorker.get().zkPathExists(hostPath))
        {
            // The host is serialized twice: compactly for this log line and pretty-printed for
            // storage.
            LOGGER.info("Host node has not yet been initialized. Creating initial version with contents {}.", mapper.writeValueAsString(host));
            byte[] bytes = mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(host);
            zkWorker.get().createOrSetDataForPath(hostPath, bytes, -1);
        }
        else
        {
            LOGGER.info("Host node already initialized.");
        }
    }
}
