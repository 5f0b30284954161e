/*
 * Applies ZooKeeper ACLs to the installation's ZNode tree once a connection is up. All three
 * constructors end in the first one, turning a fixed worker or a worker-derived ACL provider into
 * suppliers, so the worker and provider are resolved only when perform runs. perform takes the
 * provider and waits for the connection. It then applies per-path ACLs recursively under the
 * cluster root, and finally sets the TSM root's own ACLs without touching its children.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.curator.framework.api.ACLProvider;
import org.apache.zookeeper.data.ACL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This operation sets the ACLs from the ACL provider on the cluster root ZNode and all of its children,
 * and on the TSM root ZNode itself.
 */
public class SetZNodePermissionsOperation extends Operation<Void>
{
    private final static Logger LOGGER = LoggerFactory.getLogger(SetZNodePermissionsOperation.class);

    /**
     * Called at each step of perform rather than once, so every use goes through the supplier.
     */
    private final Supplier<ZooKeeperWorker> m_zooKeeperWorker;
    private final Supplier<ACLProvider> m_aclProviderSupplier;
    private final TabadminZNodeLayout m_zNodeLayout;

    public SetZNodePermissionsOperation(InstallerConfiguration config,
                                        Supplier<ZooKeeperWorker> zooKeeperWorkerSupplier,
                                        Supplier<ACLProvider> aclProviderSupplier,
                                        TabadminZNodeLayout zNodeLayout)
    {
        super(config);
        m_zooKeeperWorker = zooKeeperWorkerSupplier;
        m_aclProviderSupplier = aclProviderSupplier;
        m_zNodeLayout = zNodeLayout;
    }

    public SetZNodePermissionsOperation(InstallerConfiguration config,
                                        Supplier<ZooKeeperWorker> zooKeeperWorkerSupplier,
                                        TabadminZNodeLayout zNodeLayout)
    {
        // The provider comes from the worker itself, looked up through the supplier when perform
        // starts, which happens before the connection wait.
        this(config, zooKeeperWorkerSupplier, () -> zooKeeperWorkerSupplier.get().getACLProvider(), zNodeLayout);
    }

    public SetZNodePermissionsOperation(InstallerConfiguration config,
                                        ZooKeeperWorker zooKeeperWorker,
                                        Supplier<ACLProvider> aclProviderSupplier,
                                        TabadminZNodeLayout zNodeLayout)
    {
        // Wraps an existing worker in a supplier that always returns that same instance.
        this(config, () -> zooKeeperWorker, aclProviderSupplier, zNodeLayout);
    }

    @Override
    public void perform()
    {
        ACLProvider aclProvider = m_aclProviderSupplier.get();
        // before doing anything, wait for zookeeper to be connected
        try
        {
            // The timeout comes from the worker's own configured connection timeout, in seconds.
            m_zooKeeperWorker.get().waitForConnection(
                    1, m_zooKeeperWorker.get().getZookeeperConnectionTimeoutInSecs(), TimeUnit.SECONDS);

            // Apply the ACLs to the cluster root and all of its children.
            m_zooKeeperWorker.get().setACLsForPathAndChildren(m_zNodeLayout.getClusterRootPath(), aclProvider);

            // The TSM root gets its ACLs without applying them recursively to its children.
            List<ACL> permissionsForTSMRoot = aclProvider.getAclForPath(m_zNodeLayout.getTSMRootPath());
            // The ACL list is asked of the provider for the TSM root path and set on that path
            // only.
            m_zooKeeperWorker.get().setACLsForPath(m_zNodeLayout.getTSMRootPath(), permissionsForTSMRoot);

            LOGGER.info("Set new permissions on all ZNodes.");
        }
        catch (Exception ex)
        {
            // Any failure, including one during the connection wait, surfaces as a single
            // RuntimeException carrying the cause.
            throw new RuntimeException("Failed to set new permissions on ZNode tree.", ex);
        }
    }
}
