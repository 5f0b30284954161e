/*
 * Sets up this node as a worker by handing the inherited execute helper an ordered list of
 * installer operations and a log file name. The list starts with node-id, bootstrap-settings and
 * environment setup. It then packages, deploys and installs a single service, registers the node
 * with the cluster and finally opens the configuration page. One static service map is shared by
 * the deploy, state-sink registration and install operations, so they all act on the same set of
 * services.
 */
package com.elverel.installer;

import com.google.common.collect.ImmutableList;
import com.elverel.installer.operations.AssignUniqueNodeIdAndUpdateEnvironmentOperation;
import com.elverel.installer.operations.BootstrapAgentConfig;
import com.elverel.installer.operations.ConfigureInitialNodeIdOperation;
import com.elverel.installer.operations.CreateEnvironmentOperation;
import com.elverel.installer.operations.CreatePackagesOperation;
import com.elverel.installer.operations.CryptoWorkerConfigOperation;
import com.elverel.installer.operations.DeployServiceOperation;
import com.elverel.installer.operations.DownloadBootstrapEntityOperation;
import com.elverel.installer.operations.EnsureFilePermissionsOperation;
import com.elverel.installer.operations.InstallServiceOperation;
import com.elverel.installer.operations.LaunchTsmPageOperation;
import com.elverel.installer.operations.LoadBootstrapSettingsOperation;
import com.elverel.installer.operations.RegisterNodeWithClusterOperation;
import com.elverel.installer.operations.RegisterServicesWithStateSinkOperation;
import com.elverel.installer.operations.VerifyTsmAdminOperation;
import com.elverel.service.ServiceEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Setup a new node as a worker using known information about the cluster.
 */
public class WorkerInstallerMain extends AbstractInstaller
{
   private final static String LOG_FILE_NAME = "app-worker-install.log";

   public final static String SVC_TABADMINAGENT = "tabadminagent";
   // the list of services that should be installed here
   private static Map<String, ServiceEnvironment> s_services =
         new LinkedHashMap<String, ServiceEnvironment>() {
            {
               put(SVC_TABADMINAGENT, null);
            }
         };

   WorkerInstallerMain()
   {
      // The package-private constructor always passes false to the base class, so callers cannot
      // choose that flag.
      super(false);
   }


   @Override
   protected List<Operation<?>> getOperations()
   {
      // ImmutableList.of keeps the given order and cannot be changed afterwards.
      // DeployServiceOperation precedes InstallServiceOperation, with
      // RegisterServicesWithStateSinkOperation between them, and all three receive the same
      // s_services map.
      return ImmutableList.of(
            new ConfigureInitialNodeIdOperation(m_installerConfiguration, false),
            new LoadBootstrapSettingsOperation(m_installerConfiguration, m_certManagerSupplier),
            new CreateEnvironmentOperation(m_installerConfiguration, m_environmentConstructor),
            new EnsureFilePermissionsOperation(m_installerConfiguration, false),
            new VerifyTsmAdminOperation(m_installerConfiguration, m_serverApiFactory),
            new DownloadBootstrapEntityOperation(m_installerConfiguration, m_serverApiFactory),
            new AssignUniqueNodeIdAndUpdateEnvironmentOperation(m_installerConfiguration,
                  m_serverApiFactory),
            new CreatePackagesOperation(m_installerConfiguration, m_directoryLinker),
            new DeployServiceOperation(m_installerConfiguration, m_deployer, s_services),
            new CryptoWorkerConfigOperation(m_installerConfiguration, m_userSettingsManager),
            new BootstrapAgentConfig(m_installerConfiguration, m_userSettingsManager, true),
            new RegisterServicesWithStateSinkOperation(m_installerConfiguration, s_services),
            new InstallServiceOperation(m_installerConfiguration, m_deployer, s_services),
            new RegisterNodeWithClusterOperation(m_installerConfiguration,
                  m_nodeInfoProviderSupplier, m_systemInformation, m_serverApiFactory),
            new LaunchTsmPageOperation(m_installerConfiguration,
                  LaunchTsmPageOperation.Page.Configuration, false)
      );
   }


   @Override
   public void execute(String[] args) throws Exception
   {
      // Delegates to the inherited execute helper with this instance and the worker log file name.
      execute(this, LOG_FILE_NAME, args);
   }

   public static void main(String[] args) throws Exception
   {
      WorkerInstallerMain installer = new WorkerInstallerMain();
      installer.execute(args);
   }
}
