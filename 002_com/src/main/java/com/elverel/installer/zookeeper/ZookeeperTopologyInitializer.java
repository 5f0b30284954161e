/*
 * Ensures the topology tree in ZooKeeper holds a node for the given host in every topology
 * version, then ensures the topology version-info node is valid. A fresh tree gets versions "0"
 * and "1"; an existing tree gets the host added to each version child that lacks it. Every written
 * node carries the same ClusterNode of role, hostname and services. An unparseable or incomplete
 * version-info node is replaced with a default VersionInfo.
 */
package com.elverel.installer.zookeeper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.elverel.domain.backgroundjobs.BackgroundJobNodeRole;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.state.VersionInfo;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZookeeperTopologyInitializer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ZookeeperTopologyInitializer.class);
    private final Supplier<ZooKeeperWorker> m_zkWorker;
    private final ObjectMapper m_mapper;
    private final TabadminZNodeLayout m_zNodeLayout;

    public ZookeeperTopologyInitializer(TabadminZNodeLayout zNodeLayout, ObjectMapper mapper, Supplier<ZooKeeperWorker> zkWorker)
    {
        // All collaborators are checked at construction, so later methods dereference them without
        // null checks.
        m_zkWorker = Preconditions.checkNotNull(zkWorker, "zkWorker must not be null");
        m_zNodeLayout = Preconditions.checkNotNull(zNodeLayout, "zNodeLayout must not be null");
        m_mapper = Preconditions.checkNotNull(mapper, "mapper must not be null");
    }

    public void initializeTopologies(String hostname, List<ControllerRequestedService> services) throws Exception
    {
        // Defaults the role to the string BackgroundJobNodeRole.ALL_JOBS gives for its ZooKeeper
        // node.
        initializeTopologies(hostname, BackgroundJobNodeRole.ALL_JOBS.getZKNodeRoleStr(), services);
    }

    public void initializeTopologies(String hostname, String role, List<ControllerRequestedService> services) throws Exception
    {

        LOGGER.debug("Checking if Topology nodes are initialized and this host is present in all topology versions");
        Preconditions.checkNotNull(services, "services must not be null");
        // Computed before anything is written; an empty list means the host is already present in
        // every version.
        List<String> versionsToInitialize = getTopologyVersionsToPopulate(hostname);
        if (versionsToInitialize != null && versionsToInitialize.size() > 0)
        {
            // A single node object is serialized for every version, so all versions receive
            // identical host content.
            ClusterNode topologyNode = new ClusterNode.Builder()
                    .withRole(role)
                    .withHostName(hostname)
                    .withServices(services)
                    .build();

            for (String version : versionsToInitialize)
            {
                LOGGER.info("Creating initial topology for version {}", version);
                String path = m_zNodeLayout.getTopologyNodePath(version, hostname);
                byte[] bytes = m_mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(topologyNode);
                m_zkWorker.get().createOrSetDataForPath(path, bytes, -1);
            }
        }
        else
        {
            LOGGER.info("Topology nodes already initialized.");
        }

        LOGGER.debug("Checking if Topology version information is initialized");
        // Checked on every call, even when no topology nodes were written, so a corrupted
        // version-info node is repaired on a rerun.
        ZNode<byte[]> versionInfoZNode = m_zkWorker.get().getDataForPath(m_zNodeLayout.getTopologyRootPath());
        if (!validateVersionInfo(versionInfoZNode))
        {
            LOGGER.info("Topology version information has not been initialized or is invalid. Creating default settings");
            m_zkWorker.get().createOrSetDataForPath(
                    m_zNodeLayout.getTopologyRootPath(),
                    m_mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(new VersionInfo()));
        }
        else
        {
            LOGGER.info("Topology version information already initialized.");
        }
    }

    /*
     * Validates the node for Version Info. Should be used only after calling getDataForPath
     *
     * @param versionInfoZNode - znode holding the topology version info
     * @return boolean - If True, node is correctly parsed. If False, node has possible errors.
     */
    private boolean validateVersionInfo(ZNode<byte[]> versionInfoZNode)
    {
        if ((versionInfoZNode == null) || (versionInfoZNode.getData() == null))
        {
            //Data node not present
            return false;
        }
        try
        {
            VersionInfo versionInfo = m_mapper.readValue(versionInfoZNode.getData(), VersionInfo.class);
            // Valid JSON whose requested version is null is also rejected.
            return versionInfo.getRequestedVersion() != null;
        }
        catch (Exception e)
        {
            //Simple catch block.
            //Given non-parse-able data, anything thrown by mapper must return false.
            return false;
        }
    }

    /*
     * Returns the list of topology versions in which this host is not present.
     *
     * @param hostname - hostname being initialized.
     * @throws Exception
     */
    private List<String> getTopologyVersionsToPopulate(String hostname) throws Exception
    {
        List<String> result = new ArrayList<String>();
        String initialTopologyVersionPath = m_zNodeLayout.getTopologyPath("0");
        // Version "0" marks whether the tree is initialized. When it is absent, no children are
        // listed and the fixed pair "0" and "1" is returned.
        if (!m_zkWorker.get().zkPathExists(initialTopologyVersionPath))
        {
            LOGGER.info("Topology has not yet been initialized.  Creating two initial versions.");
            result.add("0");
            result.add("1");
        }
        else
        {
            LOGGER.info("Topology node in ZooKeeper has already been initialized. Checking if current host exist on all topology versions");
            List<String> topologyVersions = m_zkWorker.get().getChildrenForPath(m_zNodeLayout.getTopologyRootPath());
            for (String topologyVersion : topologyVersions)
            {
                // Children whose names lack the topology prefix are skipped, so only version nodes
                // are examined. For example, with version children for 0, 1 and 2 where the host
                // exists only under 0 and 1, the result is ["2"].
                if (topologyVersion.startsWith(m_zNodeLayout.getTopologyPrefix()))
                {
                    // Converts the child's name into the version string that getTopologyNodePath
                    // takes.
                    String version = m_zNodeLayout.getTopologyVersion(topologyVersion);
                    String path = m_zNodeLayout.getTopologyNodePath(version, hostname);
                    if (!m_zkWorker.get().zkPathExists(path))
                    {
                        result.add(version);
                    }
                }
            }
        }
        return result;
    }

}
