/*
 * Builds the ZooKeeper paths for one cluster from the configured cluster id, all under a single
 * root. The constructor computes the fixed paths once; the getters only join a version or host
 * name onto them.
 */
package com.elverel.tabadmin.agent.zookeeper;

import com.google.common.collect.ImmutableList;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.List;

import org.apache.curator.utils.ZKPaths;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

// No @Component: the agent's layout bean is paths.TabadminZNodeLayout (AgentSpringConfig), which extends this class.
public class TabadminZNodeLayout
{
    public static final String STAGED = "0";
    public static final String LIVE = "1";

    /**
     * The two version names in order, staged then live, as an immutable list.
     */
    public static final List<String> VERSION_LIST = ImmutableList.of(
        STAGED, LIVE);

    private final String m_clusterStateNodeName;
    private final String m_clusterRootPath;
    private final String m_configurationPath;
    private final String m_topologyPath;
    private final String m_hostsPath;

    private IConfiguration m_config;

    private static final String CONFIGURATION_ROOT_NODE_ZK = "tableau";
    private static final String CONFIGURATION_DIVIDER_NODE_ZK = "configuration";
    private static final String TOPOLOGY_DIVIDER_NODE_ZK = "topology";
    private static final String HOSTS_DIVIDER_NODE_ZK = "hosts";

    private static Logger s_logger = LoggerFactory
            .getLogger(TabadminZNodeLayout.class);

    @Autowired
    public TabadminZNodeLayout(IConfiguration config)
    {
        m_config = config;

        m_clusterStateNodeName = m_config.getProperty("cluster.id");

        // With cluster.id "c1", the root is "/tableau/c1" and the three paths below are
        // "/tableau/c1/configuration", "/tableau/c1/topology" and "/tableau/c1/hosts"; makePath
        // supplies the leading slash.
        m_clusterRootPath = ZKPaths.makePath(CONFIGURATION_ROOT_NODE_ZK, m_clusterStateNodeName);

        m_configurationPath = ZKPaths.makePath(m_clusterRootPath, CONFIGURATION_DIVIDER_NODE_ZK);
        m_topologyPath = ZKPaths.makePath(m_clusterRootPath, TOPOLOGY_DIVIDER_NODE_ZK);
        m_hostsPath = ZKPaths.makePath(m_clusterRootPath, HOSTS_DIVIDER_NODE_ZK);
    }

    public String getConfigurationPath(String version)
    {
        // Version LIVE ("1") gives "/tableau/c1/configuration/configuration_1"; a null version
        // throws NullPointerException.
        String configurationVersion = String.format("%s_%s", CONFIGURATION_DIVIDER_NODE_ZK, version.toLowerCase());

        return ZKPaths.makePath(m_configurationPath, configurationVersion);
    }

    public String getTopologyPath(String version)
    {
        String topologyVersion = String.format("%s_%s", TOPOLOGY_DIVIDER_NODE_ZK, version.toLowerCase());

        return ZKPaths.makePath(m_topologyPath, topologyVersion);
    }

    /**
     * Returns the ZooKeeper path under which all cluster tracking data is
     * stored.
     *
     * @return the cluster root path
     */
    public String getClusterRootPath()
    {
        return m_clusterRootPath;
    }

    public String getZooKeeperHostsPath()
    {
        return m_hostsPath;
    }

    public String getZooKeeperHostPath(String hostname)
    {
        // Lowercasing maps "HostA" and "hosta" to the same node.
        return ZKPaths.makePath(m_hostsPath, hostname.toLowerCase());
    }
}
