package com.elverel.tabadmin.agent.zookeeper.paths;

import com.elverel.service.INodeInfoProvider;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import org.apache.curator.utils.ZKPaths;

/**
 * Where the cluster's data lies in ZooKeeper, below the cluster root of the older layout it builds
 * on (configuration and topology versions, hosts): the ports registry, the status and installed
 * packages of each node, the artifacts, and the paths of this node.
 */
public class TabadminZNodeLayout extends com.elverel.tabadmin.agent.zookeeper.TabadminZNodeLayout {
    private static final String TOPOLOGY_PREFIX = "topology_";
    private static final String PORTS_NODE = "ports";
    private static final String STATUS_NODE = "status";
    private static final String PACKAGES_NODE = "packages";
    private static final String ARTIFACTS_NODE = "artifacts";
    private static final String EXTERNAL_SERVICES_LEADER_NODE = "externalservicesleader";
    private static final String CLUSTER_PROPERTIES_NODE = "properties";
    private static final String ASYNC_JOBS_NODE = "asyncjobs";
    private static final String ASSET_KEYS_NODE = "assetkeys";

    private final INodeInfoProvider m_nodeInfoProvider;

    public TabadminZNodeLayout(IConfiguration config, INodeInfoProvider nodeInfoProvider) {
        super(config);
        m_nodeInfoProvider = nodeInfoProvider;
    }

    /** The root above the roots of all clusters. */
    public String getTSMRootPath() {
        return ZKPaths.getPathAndNode(getClusterRootPath()).getPath();
    }

    /** The node holding the configuration versions. */
    public String getConfigurationRootPath() {
        return ZKPaths.getPathAndNode(getConfigurationPath(STAGED)).getPath();
    }

    /** The node holding the topology versions. */
    public String getTopologyRootPath() {
        return ZKPaths.getPathAndNode(getTopologyPath(STAGED)).getPath();
    }

    /** How the names of the topology versions below the topology root begin. */
    public String getTopologyPrefix() {
        return TOPOLOGY_PREFIX;
    }

    /** The version a topology version's node name stands for ("topology_1" gives "1"). */
    public String getTopologyVersion(String topologyNodeName) {
        return topologyNodeName.startsWith(TOPOLOGY_PREFIX)
            ? topologyNodeName.substring(TOPOLOGY_PREFIX.length())
            : topologyNodeName;
    }

    /** The node of one cluster node in a topology version. */
    public String getTopologyNodePath(String version, String nodeId) {
        return ZKPaths.makePath(getTopologyPath(version), nodeId);
    }

    /** The id under which this node is known in ZooKeeper. */
    public String getZooKeeperHostIdentifier() {
        return m_nodeInfoProvider.getUniqueNodeIdentifier();
    }

    /** The host node of this node. */
    public String getZooKeeperHostPath() {
        return getZooKeeperHostPath(getZooKeeperHostIdentifier());
    }

    /** The node holding the ports registry. */
    public String getPortsRootPath() {
        return ZKPaths.makePath(getClusterRootPath(), PORTS_NODE);
    }

    /** The node holding the status nodes of the cluster nodes. */
    public String getStatusRootPath() {
        return ZKPaths.makePath(getClusterRootPath(), STATUS_NODE);
    }

    /** The status node of one cluster node. */
    public String getStatusPath(String nodeId) {
        return ZKPaths.makePath(getStatusRootPath(), nodeId);
    }

    /** The installed packages node of one cluster node. */
    public String getPackagesPath(String nodeId) {
        return ZKPaths.makePath(getClusterRootPath(), PACKAGES_NODE, nodeId);
    }

    /** The node holding the cluster's artifacts. */
    public String getArtifactsPath() {
        return ZKPaths.makePath(getClusterRootPath(), ARTIFACTS_NODE);
    }

    /** The node of the leader election among the agents that monitor the external services. */
    public String getExternalServicesLeaderPath() {
        return ZKPaths.makePath(getClusterRootPath(), EXTERNAL_SERVICES_LEADER_NODE);
    }

    /** The node holding the cluster properties. */
    public String getClusterPropertiesPath() {
        return ZKPaths.makePath(getClusterRootPath(), CLUSTER_PROPERTIES_NODE);
    }

    /** The node holding the controller's asynchronous jobs, one child per job id. */
    public String getAsyncJobsRootPath() {
        return ZKPaths.makePath(getClusterRootPath(), ASYNC_JOBS_NODE);
    }

    /** The node of one asynchronous job. */
    public String getAsyncJobPath(String jobId) {
        return ZKPaths.makePath(getAsyncJobsRootPath(), jobId);
    }

    /** The node holding the record of the asset encryption keys. */
    public String getAssetKeysPath() {
        return ZKPaths.makePath(getClusterRootPath(), ASSET_KEYS_NODE);
    }
}
