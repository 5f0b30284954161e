/*
 * Switches the cluster's ZooKeeper authentication to NOAUTH through a fixed chain of operations.
 * The chain runs pre-upgrade checks and updates the pending configuration. It then relaxes znode
 * permissions over the current connection, reconnects, applies the configuration, waits for it to
 * take effect and verifies the result. Each object tied to the new connection sits behind a
 * memoized lambda that reads updateZKAuthMethod.getResult() only when first asked for, so building
 * the list creates none of them. The original m_zooKeeperWorker is used up to the disconnect step,
 * and replacementZkWorker after it.
 */
package com.elverel.installer;

import com.google.common.collect.ImmutableList;
import com.elverel.installer.operations.ApplyPendingConfigurationOperation;
import com.elverel.installer.operations.AsyncJobRunner;
import com.elverel.installer.operations.ConnectToZooKeeperOperation;
import com.elverel.installer.operations.DisconnectFromZooKeeperOperation;
import com.elverel.installer.operations.PostZkAuthUpgradeOperation;
import com.elverel.installer.operations.PreZkAuthUpgradeOperation;
import com.elverel.installer.operations.SetZNodePermissionsOperation;
import com.elverel.installer.operations.UpdateZkAuthMethodInPendingConfigurationOperation;
import com.elverel.installer.operations.VerifyTsmAdminOperation;
import com.elverel.installer.operations.VerifyZNodePermissionsOperation;
import com.elverel.installer.operations.VerifyZooKeeperAccessOperation;
import com.elverel.installer.operations.WaitForSecureZookeeperConfigOperation;
import com.elverel.tabadmin.agent.zookeeper.IZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.storage.IVersionedStorage;
import com.elverel.tabadmin.storage.zookeeper.ZookeeperStorage;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.AsyncJobStore;
import com.elverel.tabadmin.webapp.impl.ClusterPropertiesService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.StatusStore;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyRequiredServices;
import com.elverel.tabadmin.webapp.topology.TopologyService;

import java.util.List;
import java.util.function.Supplier;

/**
 *  This installer updates the pending configuration to have no authentication to ZooKeeper.
 *  It then rolls the change out and cleans up znode permissions.
 *
 */
public class ZooKeeperAuthDisablerMain extends AbstractConfigDependentInstaller {


  private final static String LOG_FILE_NAME = "app-disable-coordination-service-authentication.log";
  /**
   * The auth method handed to UpdateZkAuthMethodInPendingConfigurationOperation; every replacement
   * object below is built from that operation's result.
   */
  private final static IZooKeeperConnectionInfoProvider.AuthMethod AUTH_METHOD = IZooKeeperConnectionInfoProvider.AuthMethod.NOAUTH;

  /**
   * Disable authentication by first updating the pending configuration.
   *  We then stop all connections to ZK and reconnect using the new configuration.
   * Then we set permissions down a level and apply the pending configuration.
   * @return List<Operation<?>>
   */
  @Override
  protected List<Operation<?>> getOperations()
  {

    // Get a ZK admin connection online with our pending settings
    UpdateZkAuthMethodInPendingConfigurationOperation updateZKAuthMethod = new UpdateZkAuthMethodInPendingConfigurationOperation(
            m_installerConfiguration, m_zooKeeperConnection,
            m_zNodeLayoutSupplier.get(), m_mapper, AUTH_METHOD);

    // Reads the updated configuration through a lambda, so it takes whatever updateZKAuthMethod
    // produced by the time this operation runs; updateZKAuthMethod sits earlier in the list.
    ApplyPendingConfigurationOperation applyPendingConfigurationOperation = new ApplyPendingConfigurationOperation(
            m_installerConfiguration, () -> updateZKAuthMethod.getResult(),
            m_zNodeLayoutSupplier.get(), m_mapper);

    // ConnectToZooKeeperOperation and VerifyZNodePermissionsOperation both receive this one
    // supplier, so the worker that connects is the one whose permissions are verified.
    Supplier<ZooKeeperWorker> replacementZkWorker = memoize( () -> new ZooKeeperWorker(
            updateZKAuthMethod.getResult(), this));

    // Started and waited on before being returned, so the status watcher built on it gets a store
    // that is already running on the new connection.
    Supplier<StatusStore> replacementStatusStore = memoize( () -> new StatusStore(
                    updateZKAuthMethod.getResult(),
                    m_zNodeLayoutSupplier.get(),
                    m_mapper
            ).startAndWaitUntilReady());

    Supplier<ServerNodeStore> replacementServerNodeStore = memoize(  () -> new ServerNodeStore(
            updateZKAuthMethod.getResult(),
            m_zNodeLayoutSupplier.get(),
            m_mapper
    ).start());

    // Depends on replacementServerNodeStore, so the first request for node info also starts that
    // store on the new connection.
    Supplier<NodeInfoService> replacementNodeInfoService =  memoize( () -> new NodeInfoService(
            replacementServerNodeStore.get()));

    Supplier<ClusterPropertiesStore> replacementClusterPropertiesStore = memoize( () -> new ClusterPropertiesStore(
            updateZKAuthMethod.getResult(),
            m_zNodeLayoutSupplier.get(),
            m_mapper
    ).start());

    // Started on creation; it is used only as the backing storage of replacementTopologyStore.
    Supplier<IVersionedStorage> replacementStorage = memoize( () -> (new ZookeeperStorage(
            updateZKAuthMethod.getResult(),
            m_zNodeLayoutSupplier.get(),
            () -> true
    )).start());

    Supplier<TopologyStore> replacementTopologyStore = memoize( () -> new TopologyStore(
            replacementStorage.get(),
            m_zNodeLayoutSupplier.get(),
            m_mapper
    ));

    // Only the initial configuration is supplied; the other dependencies are left null
    TopologyRequiredServices topologyRequiredServices = new TopologyRequiredServices(
            null,
            m_initialConfiguration,
            null,
            null,
            null
    );

    // Only the store, node info service and required services are passed. The first get therefore
    // pulls the topology store, its storage and the server node store into existence.
    Supplier<TopologyService> replacementTopologyService = memoize( () -> new TopologyService(
            replacementTopologyStore.get(),
            null,
            replacementNodeInfoService.get(),
            null,
            null,
            null,
            null,
            null,
            topologyRequiredServices));

    // WaitForSecureZookeeperConfigOperation is the only operation given this supplier, so the
    // whole chain of replacement stores is created when that operation first asks for it.
    Supplier<ServiceStatusWatcher> replacementStatusWatcher = memoize( () -> new ServiceStatusWatcher(
            replacementStatusStore.get(),
            replacementTopologyService.get(),
            new ClusterPropertiesService(replacementClusterPropertiesStore.get()),
            m_initialConfiguration
    ));

    Supplier<AsyncJobStore> replacementAsyncJobStore = memoize( () -> {
      // startAndWaitForConnection is called before the store is returned, so AsyncJobRunner
      // receives a store whose connection start has already been awaited.
      AsyncJobStore store = new AsyncJobStore(
              m_zNodeLayoutSupplier.get(),
              updateZKAuthMethod.getResult(),
              m_mapper,
              jobType -> {
                // Any call that asks this store to create a job type fails with this
                // RuntimeException.
                throw new RuntimeException("Unexpected call to create JobType.");
              },
              m_initialConfiguration);

      store.startAndWaitForConnection();
      return store;
    });

    // Passed as a supplier to PostZkAuthUpgradeOperation, so the replacement job store and its
    // connection are created only when that final operation asks for them.
    Supplier<AsyncJobRunner> replacementAsyncJobRunner = memoize( () ->
            new AsyncJobRunner(replacementAsyncJobStore.get(), m_serverApiFactory));

    // m_asyncJobRunner.get() runs while the list is being built, so PreZkAuthUpgradeOperation gets
    // the runner on the original connection, while PostZkAuthUpgradeOperation gets a supplier for
    // one on the new connection. Later steps read getResult() of earlier ones, so any reordering
    // must keep each producer ahead of its readers.
    return ImmutableList.of(
            new PreZkAuthUpgradeOperation(
                    m_installerConfiguration,
                    m_serverApiFactory,
                    m_asyncJobRunner.get(),
                    m_mapper),
            // Verify we can open a ZK connection
            new VerifyZooKeeperAccessOperation(m_installerConfiguration, m_zooKeeperWorker, m_zNodeLayoutSupplier),
            updateZKAuthMethod,
            // Set permissions down a level
            new SetZNodePermissionsOperation(m_installerConfiguration,
                    m_zooKeeperWorker,
                    () -> updateZKAuthMethod.getResult().getACLProvider(),
                    m_zNodeLayoutSupplier.get()),
            new DisconnectFromZooKeeperOperation(m_installerConfiguration, m_zooKeeperWorker),
            new ConnectToZooKeeperOperation(m_installerConfiguration, replacementZkWorker ),
            applyPendingConfigurationOperation,
            // Wait until the applied configuration version has been picked up
            new WaitForSecureZookeeperConfigOperation(m_installerConfiguration,
                    replacementStatusWatcher,
                    () -> applyPendingConfigurationOperation.getResult()),
            // Verify the znode permissions using the new connection
            new VerifyZNodePermissionsOperation(m_installerConfiguration, replacementZkWorker , m_zNodeLayoutSupplier),
            new VerifyTsmAdminOperation(m_installerConfiguration, m_serverApiFactory, true),
            new PostZkAuthUpgradeOperation(
                    m_installerConfiguration,
                    m_serverApiFactory,
                    replacementAsyncJobRunner,
                    m_mapper)
  );
  }

  /**
   * Entry point for this installer.
   */
  @Override
  public void execute(String[] args) throws Exception
  {
    // Delegates to the inherited execute helper with this instance and this installer's log file
    // name.
    execute(this, LOG_FILE_NAME, args);
  }

  public static void main(String[] args) throws Exception {
      // try-with-resources closes the installer even when execute throws. Exit 0 then ends the
      // JVM, whose replacement ZooKeeper workers and stores are not among the closed objects.
      try (ZooKeeperAuthDisablerMain zkadm = new ZooKeeperAuthDisablerMain()) {
        zkadm.execute(args);
      }
      System.exit(0);
    }

}
