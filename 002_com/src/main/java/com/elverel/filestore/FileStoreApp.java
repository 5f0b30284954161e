/*
 * Runs the filestore as a Java control-service app: main hands a factory to executeCommandWithApp,
 * which builds a FileStoreApp for the given environment. During configuration,
 * generateExtendedConfigurationFiles deploys the app config and stores it in m_configSettings, the
 * field that applyCustomPermissions later reads to find the filestore root and the run-as account.
 * The command hooks route restore and backup to filestore-specific handlers built from the
 * workgroup config. They also extend uninstall to delete the dataengine database directory, and
 * add a copy-dataengine-data mode to backup that copies data between two paths and prints the
 * result as JSON.
 */
package com.elverel.filestore;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.elverel.commandline.Command;
import com.elverel.files.FileUtils;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.tabadmin.backup.BackupResult;
import com.elverel.tabadmin.backup.ServiceInstanceBackupBuilder;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.discovery.ControlAppRegistrationHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.restore.RestoreCommandHandler;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.security.IPermissionsAdministrator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * FileStoreApp is the JavaService app for the filestore and its dataengine data.
 */
public class FileStoreApp extends ControlServiceApp
{
    /**
     * Same key string as BackupRestoreUtils.DATAENGINE_DATABASE_DIR_KEY; uninstall reads it from
     * the workgroup config, not from m_configSettings.
     */
    private static final String DATAENGINE_DATABASE_DIR_KEY = "dataengine.database_dir";
    /**
     * Read from m_configSettings in applyCustomPermissions to find the folder that is created and
     * granted permissions.
     */
    private static final String FILESTORE_ROOT_KEY = "filestore.root";

    public FileStoreApp(ServiceEnvironment environment, boolean exitOnConfigurationCompleted)
    {
        super(environment, exitOnConfigurationCompleted);
    }

    public static void main(String[] args)
    {
        // Every instance made by this factory passes true for exitOnConfigurationCompleted.
        executeCommandWithApp(new ControlServiceAppFactory() {
            @Override
            public ControlServiceApp newInstance(ServiceEnvironment environment)
            {
                return new FileStoreApp(environment, true);
            }
        }, args);
    }

    @Override
    protected boolean isJavaService()
    {
        return true;
    }

    @Override
    protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception
    {
        TabServiceEnvironment env = TabServiceEnvironment.newEnvironment(m_serviceEnvironment);
        FileStoreConfigurationDeployer fileStoreConfigDeployer = new FileStoreConfigurationDeployer(env);

        fileStoreConfigDeployer.deploy(isInstall);
        // Assign before using the log4j2Deployer, which needs the deployed app config.
        m_configSettings = fileStoreConfigDeployer.getAppConfig();

        Log4j2ConfigurationDeployer log4j2Deployer = m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
        // The log4j2 deployer is the only additional provider, so save writes its entities
        // together with the Java service configuration.
        FileStoreConfiguration fileStoreConfiguration = new FileStoreConfiguration(m_serviceEnvironment, m_configSettings,
                                                                                   ImmutableSet.of(log4j2Deployer));
        fileStoreConfiguration.save();
    }

    @Override
    protected List<PortSelector> getRequiredPorts()
    {
        // The names primary and status match what FileStoreConfigurationDeployer looks up to fill
        // filestore.port and filestore.status.port when the configuration leaves them unset.
        return ImmutableList.of(
            PortSelector.builder("primary").build(),
            PortSelector.builder("status").build()
        );
    }

    @Override
    protected void applyCustomPermissions(IPermissionsAdministrator permissions, IConfigurationSettings serviceConfig)
    {
        // Base permissions are applied first; the filestore-specific grants below are added on top
        // of them.
        super.applyCustomPermissions(permissions, serviceConfig);

        Path filestoreRootFolder = Paths.get(m_configSettings.getString(FILESTORE_ROOT_KEY));
        String runasUsername = RunAsUserProviderFactory.newInstance(m_configSettings).getTabSvcAccountName();

        try {

            // createDirectories also creates missing parents, so the root exists before any
            // permissions are applied to it.
            if (!Files.exists(filestoreRootFolder)) {
                Files.createDirectories(filestoreRootFolder);
            }

            // apply permissions for the run-as user to the filestore root folder
            IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();
            filePermissions.applyFilePermissions(Collections.singletonList(filestoreRootFolder), filestoreRootFolder, runasUsername);

            // on Windows on-prem installs, grant the network service full permissions to the filestore root folder
            if (Platform.isWindows() && isOnPrem(serviceConfig)) {
                filePermissions.grantNetworkServiceFullPermissions(ImmutableSet.of(filestoreRootFolder));
            }

        } catch (IOException e) {
            // The override declares no checked exceptions, so failures from directory creation or
            // permission changes surface unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ControlServiceApp.Commands executingCommandClassHook() {
        // An anonymous Commands subclass; each handler getter below builds a new object from a
        // freshly loaded workgroup config on every call.
        return new Commands(this) {
            @Override
            protected RestoreCommandHandler getRestoreCommandHandler() {
                return new FileStoreRestore(m_serviceEnvironment, loadWorkgroupConfig());
            }

            @Override
            public ServiceInstanceBackupBuilder getBackupBuilder() {
                return new FileStoreBackupBuilder(m_serviceEnvironment, loadWorkgroupConfig());
            }

            @Override
            @Command(description = "Uninstalls the service environment.")
            public void uninstall(String... args)
            {
                IConfigurationSettings workgroupConfig = loadWorkgroupConfig(); 
                // Delete the dataengine database directory.
                String databaseDirConfigValue = workgroupConfig.getString(DATAENGINE_DATABASE_DIR_KEY);
                Path dataengineDir = Paths.get(databaseDirConfigValue);

                s_logger.info("Deleting data engine database directory {}", dataengineDir);
                // The data directory is removed before the base uninstall runs.
                FileUtils.deleteDirRecursively(dataengineDir);

                super.uninstall(args);
            }

            @Override
            @Command(description = "Backs up the service's data.")
            public void backup(String... args) throws IOException {
                // A missing or null argument array, or any first argument other than
                // copy-dataengine-data, falls through to the base backup.
                if (args == null || args.length <= 0 || !args[0].equals("copy-dataengine-data")) {
                    super.backup(args);
                }
                else {
                    Path source = null;
                    Path target = null;

                    // Only one exact layout is accepted: copy-dataengine-data --source /a --target
                    // /b yields source /a and target /b, while any other count or flag order
                    // leaves a path null.
                    if (args.length == 5) {

                        if ("--source".equals(args[1])) {
                            source = java.nio.file.Paths.get(args[2]);
                        }
                        if ("--target".equals(args[3])) {
                            target = java.nio.file.Paths.get(args[4]);
                        }
                    }

                    if (source == null || target == null) {
                        throw new IllegalArgumentException("Invalid arguments, should be: copy-dataengine-data " +
                                "--source <source> --target <target>");
                    }

                    // The cast holds because getBackupBuilder in this subclass always returns a
                    // FileStoreBackupBuilder.
                    BackupResult result = ((FileStoreBackupBuilder)getBackupBuilder()).copyToPath(source, target);

                    ObjectMapper objectMapper = new ObjectMapper();
                    // The result is printed as JSON for the caller even when its status is ERROR.
                    System.out.println(objectMapper.writeValueAsString(result));

                    // Throwing after printing lets a caller see the error both in the printed
                    // result and as a failed command.
                    if (BackupResult.Status.ERROR.equals(result.getStatus())) {
                        throw new RuntimeException("Encountered an error copying dataengine data.", result.getError());
                    }
                }
            }
        };
    }

    @Override
    protected ControlAppRegistrationHelper createRegistrationHelper() {
        return new FileStoreRegistrationHelper(m_tabServiceEnvironment);
    }

    /**
     * Returns true unless saas.enabled or public.enabled is true; a missing key counts as false,
     * so an empty config is treated as on-prem.
     */
    private boolean isOnPrem(IConfigurationSettings config)
    {
        if (config.getBoolean("saas.enabled", false)) {
            return false;
        }

        if (config.getBoolean("public.enabled", false)) {
            return false;
        }

        return true;
    }

}
