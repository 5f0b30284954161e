/*
 * Runs the Hyper service under the shared control-app framework, and also works as a command-line
 * tool that prints one configuration secret. In service mode, main hands a factory to
 * executeCommandWithApp, and the framework then calls the overrides below.
 * generateExtendedConfigurationFiles deploys and validates config through
 * HyperConfigurationDeployer and writes the launch script through HyperRunConfiguration.
 * applyCustomPermissions tightens the key-file mode, and the Commands hook supplies firewall
 * handling and health status. Each of these steps builds its own deployer or settings object from
 * the service environment and workgroup config rather than sharing one.
 */
package com.elverel.hyper;

import com.google.common.collect.ImmutableList;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.StartupHelpers;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.AppFirewallManager;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.security.IPermissionsAdministrator;
import com.elverel.tabadmin.security.PermissionsException;
import com.elverel.tabadmin.status.HyperHealthCheckQueryService;
import com.elverel.tabadmin.status.IStatusQueryHelper;
import com.elverel.tabadmin.status.StatusQueryHelperBackedByConfiguration;
import com.elverel.tabadmin.util.RemoteConfigSecretsHelper;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public class HyperApp extends ControlServiceApp {

    /**
     * Defaults exitOnConfigurationCompleted to true; main uses this constructor in both modes.
     */
    public HyperApp(ServiceEnvironment environment) {
        this(environment, true);
    }

    HyperApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
        super(environment, exitOnConfigurationCompleted);
    }

    public HyperApp(ServiceEnvironment environment, boolean applyPermissions, boolean exitOnConfigurationCompleted) {
        super(environment, applyPermissions, exitOnConfigurationCompleted);
    }

    public static void main(String[] args) {
        // The fetch-secret mode needs exactly one more argument, the secret's key; any other count
        // logs an error and exits with status 1. The secrets run script built by
        // HyperRunConfiguration invokes a fetch-secret command of this shape and pipes its stdout
        // through jq.
        if (args.length > 0 && args[0].equals("fetch-secret")) {
            if (args.length != 2) {
                s_logger.error("No argument provided");
                System.exit(1);
            }
            ServiceEnvironment environment = StartupHelpers.inferTabServiceEnvironment();
            HyperApp app = new HyperApp(environment);
            // print to stdout the requested secret
            // We dont use logger because we need the shell to get pure value
            System.out.println(app.fetchSecret(args[1]));
        }
        else {
            // Service startup from factory method
            executeCommandWithApp(new ControlServiceAppFactory() {
                @Override
                public ControlServiceApp newInstance(ServiceEnvironment environment) {
                    return new HyperApp(environment);
                }
            }, args);
        }
    }

    /**
     * Loads the workgroup config, merges in the remote secrets and looks the key up in the merged
     * settings, so a key held only in the secrets store is still found.
     */
    public String fetchSecret(String secretName) {
        IConfigurationSettings workgroupConfig = loadWorkgroupConfig();
        IConfigurationSettings workgroupConfigWithSecrets = RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(workgroupConfig);
        return workgroupConfigWithSecrets.getString(secretName);
    }

    @Override
    protected boolean isJavaService() {
        return false;
    }

    @Override
    protected boolean shouldWriteSearchServerTrustStore() {
        return true;
    }

    @Override
    protected List<PortSelector> getRequiredPorts() {
        // Reserves two named ports, primary and connection, both with default selector settings.
        return ImmutableList.of(
                PortSelector.builder("primary").build(),
                PortSelector.builder("connection").build());
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
        // Order matters: deploy fills the deployer's app and Hyper settings, and
        // validateConfiguration, the m_configSettings assignment and the run-script writer all
        // read them afterwards. Validation rejects an instance id of 2 or more with a
        // ConfigurationException.
        TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
        HyperConfigurationDeployer hyperConfigDeployer = new HyperConfigurationDeployer(tabServiceEnvironment);
        hyperConfigDeployer.deploy(isInstall);
        hyperConfigDeployer.validateConfiguration();
        m_configSettings = hyperConfigDeployer.getAppConfig();
        HyperConfigurationSettings hyperConfig = hyperConfigDeployer.getHyperConfig();
        new HyperRunConfiguration(hyperConfig).saveRunCommandScript();
    }

    @Override
    protected void applyCustomPermissions(IPermissionsAdministrator permissions, IConfigurationSettings serviceConfig) {
        // Base permissions are applied first. A fresh deployer then restricts the TLS key file,
        // and any IOException from that step is rethrown as a PermissionsException with
        // APPLY_FILE_PERMISSIONS_ERROR.
        super.applyCustomPermissions(permissions, serviceConfig);
        s_logger.info("Running HyperApp.applyCustomPermissions()");

        TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
        HyperConfigurationDeployer hyperConfigDeployer = new HyperConfigurationDeployer(tabServiceEnvironment);
        
        try {
            hyperConfigDeployer.setFilePermissions();
        } catch (IOException ex) {
            throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, ex).build();
        }
    }

    @Override
    public Commands executingCommandClassHook() {
        // Both overrides reload the workgroup config on every call instead of caching it.
        return new Commands(this) {
            @Override
            protected AppFirewallManager getFirewallManager() {
                IConfigurationSettings workgroupConfig = HyperApp.this.loadWorkgroupConfig();
                // The firewall manager receives the environment wrapped by
                // HyperConfigurationSettings, which carries the executable path from
                // hyper.exe_path.
                HyperConfigurationSettings hyperConfig = new HyperConfigurationSettings(workgroupConfig, m_serviceEnvironment);
                return AppFirewallManager.newInstance(workgroupConfig, hyperConfig.getTabServiceEnvironment());
            }

            @Override
            protected ServiceInstanceStatus queryStatus() {
                IConfigurationSettings workgroupConfig = HyperApp.this.loadWorkgroupConfig();
                // Secrets are merged before the health check runs, so values held in the secrets
                // store are visible to it through both the IConfiguration adapter and the status
                // helper.
                IConfigurationSettings workgroupConfigWithSecrets = RemoteConfigSecretsHelper.addRemoteConfigSecretsToConfig(workgroupConfig);
                IConfiguration config = new IConfigurationSettingsAdapter(workgroupConfigWithSecrets);
                IStatusQueryHelper helper = new StatusQueryHelperBackedByConfiguration(workgroupConfigWithSecrets);
                Optional<ServiceInstanceStatus> optionalStatus = new HyperHealthCheckQueryService(helper, config, null, true)
                    .execute(null, m_serviceEnvironment);
                // status can be missing, then just return unavailable status
                return optionalStatus.orElse(
                    ServiceInstanceStatusBuilder.newInstance().withProcessStatus(ServiceProcessStatus.STATUS_UNAVAILABLE).build());
            }
        };
    }
}
