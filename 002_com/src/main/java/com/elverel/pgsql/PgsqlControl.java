/*
 * Runs the command-line control app for a packaged PostgreSQL service. main passes a factory to
 * executeCommandWithApp, which builds the app and dispatches to the command set from
 * executingCommandClassHook. generateExtendedConfigurationFiles deploys the Postgres
 * configuration, replaces m_configSettings with the resulting settings and rewrites
 * application.properties; validateConfigurationFiles reads those same settings to check the SSL
 * files. On Linux, applyCustomPermissions restricts and reassigns the data directory by running
 * external chmod and chown processes. The backup, restore and ziplog handlers each reload the
 * workgroup configuration per call and build Postgres access from the host's port, the admin user
 * info, the SSL certificate and pgsql.ssl.sslmode.
 */
package com.elverel.pgsql;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sun.jna.Platform;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.commandline.Command;
import com.elverel.db.maintenance.DatabaseInstance;
import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.files.PropertiesFile;
import com.elverel.security.IRunAsUserProvider;
import com.elverel.security.LinuxRunAsUserProvider;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.backup.ServiceInstanceBackupBuilder;
import com.elverel.tabadmin.certmanager.PgsqlSecurityHelper;
import com.elverel.tabadmin.configuration.ApplicationPropertiesUpdater;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.configuration.ports.PortSelector;
import com.elverel.tabadmin.exceptions.ConfigurationException;
import com.elverel.tabadmin.restore.RestoreCommandHandler;
import com.elverel.tabadmin.security.IPermissionsAdministrator;
import com.elverel.tabadmin.security.PermissionsException;
import com.elverel.tabadmin.ziplogs.ServiceInstanceZipLogBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PgsqlControl extends ControlServiceApp {
  /**
   * Octal mode handed to chmod: read, write and execute for the owner, no access for group or
   * others.
   */
  private static final String OWNER_ACCESS = "700";

  private final Logger m_logger;
  /**
   * Shared with every PackagedPostgresRestore that getRestoreCommandHandler creates.
   */
  private final ObjectMapper m_objectMapper = new ObjectMapper();

  PgsqlControl(final ServiceEnvironment environment) {
    super(environment, true);

    m_logger = LoggerFactory.getLogger(PgsqlControl.class);
  }

  /**
   * The main application
   *
   * @param args The arguments
   */
  public static void main(final String[] args) {
    // The anonymous factory lets the base class construct this app itself from the environment it
    // builds.
    executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment environment) {
        return new PgsqlControl(environment);
      }
    }, args);
  }

  @Override
  protected boolean isJavaService() {
    return false;
  }

  @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
    // deploy must finish before getAppConfig, which otherwise throws IllegalStateException.
    PostgresConfigurationDeployer deployer = new PostgresConfigurationDeployer(m_serviceEnvironment);
    deployer.deploy();

    // Replaces the inherited settings, so every later step, including validation and the
    // properties update below, works from the freshly deployed configuration.
    m_configSettings = deployer.getAppConfig();

    IRunAsUserProvider runAsUserProvider = RunAsUserProviderFactory.newInstance(m_configSettings);
    // Records the run-as account name under the provider's own key so the update below carries it
    // into application.properties.
    m_configSettings.put(runAsUserProvider.getTabSvcAccountNameKey(), runAsUserProvider.getTabSvcAccountName());

    // Re-encrypt application.properties with the configured crypto provider and apply the current settings.
    Path applicationPropertiesFile =
      m_serviceEnvironment.getConfigDir().resolve("application.properties");
    IConfigurationCryptoProvider cryptoProvider = CryptoProviderFactory.constructConfigurationCryptoProviderFromWorkgroupConfigSettings(m_configSettings);
    // Order matters: the existing file is read and re-encrypted first, then the current settings
    // are overlaid, and only then is the result written back sorted to the same path.
    Properties encryptedApplicationProperties = ApplicationPropertiesUpdater.getReencryptedApplicationPropertiesFromFile(applicationPropertiesFile, cryptoProvider);
    ApplicationPropertiesUpdater.updateApplicationProperties(m_configSettings, encryptedApplicationProperties, cryptoProvider);

    PropertiesFile.storeSorted(applicationPropertiesFile, encryptedApplicationProperties);
  }

  @Override
  protected void validateConfigurationFiles() throws ConfigurationException {
    s_logger.info("Validating service configuration...");

    // Validate SSL config settings
    if (m_configSettings.getBoolean("pgsql.ssl.enabled")) {
      if (!m_configSettings.containsKey("pgsql.ssl.cert.file")) {
        throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_VALIDATION, "pgsql.ssl.cert.file must be defined when pgsql.ssl.enabled is true");
      }

      // Path.resolve keeps an absolute configured path as-is and resolves a relative one against
      // the config directory.
      Path certPath = m_serviceEnvironment.getConfigDir().resolve(m_configSettings.getString("pgsql.ssl.cert.file"));
      if (!Files.exists(certPath)) {
        throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_VALIDATION, String.format("Unable to find pgSQL SSL certificate file at location %s", certPath.toAbsolutePath()));
      }

      if (!m_configSettings.containsKey("pgsql.ssl.key.file")) {
        throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_VALIDATION, "pgsql.ssl.key.file must be defined when pgsql.ssl.enabled is true");
      }

      Path keyPath = m_serviceEnvironment.getConfigDir().resolve(m_configSettings.getString("pgsql.ssl.key.file"));
      if (!Files.exists(keyPath)) {
        throw new ConfigurationException(ServiceEnvironmentConfigurationResult.FAILED_VALIDATION, String.format("Unable to find pgSQL SSL key file at location %s", keyPath.toAbsolutePath()));
      }
    }
  }

  @Override
  protected List<PortSelector> getRequiredPorts() {
    // No ports are required, so an empty immutable list is returned.
    return ImmutableList.of();
  }

  @Override
  protected boolean shouldWriteRegistrationFile() {
    return false;
  }

  @Override
  public ControlServiceApp.Commands executingCommandClassHook() {
    // Command set bound to this app; enable and disable only log a warning and change nothing.
    return new ControlServiceApp.Commands(this) {

      @Command(description = "Enables and starts the service environment.")
      public void enable(String... args) {
        PgsqlControl.s_logger.warn("This operation is a no-op. Enabling Pgsql is handled by Clustercontroller.");
      }

      @Command(description = "Disables and stops the service environment.")
      public void disable(String... args) {
        PgsqlControl.s_logger.warn("This operation is a no-op. Disabling Pgsql is handled by Clustercontroller.");
      }

      @Command(description = "Runs the environment.")
      public void run(String... args) {
        // args[0] is matched case-insensitively to PRIMARY, SECONDARY or STOP; an unknown word
        // raises a RuntimeException listing the valid ones, and calling with no arguments fails on
        // the array access.
        new PostgresProcessController(m_serviceEnvironment).run(PostgresProcessController.Command.fromString(args[0]));
      }

      @Command(description = "Uninstalls the service environment.")
      public void uninstall(String... args) {
        // try-with-resources closes the ports helper whether or not unregistering succeeds; any
        // failure inside is rethrown wrapped in a RuntimeException.
        try (ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(m_tabServiceEnvironment)) {
          IConfigurationSettings configSettings = buildWorkgroupConfig();
          PgsqlSecurityHelper pgsqlHelper = new PgsqlSecurityHelper(
            m_serviceEnvironment.getConfigDir(), configSettings);

          // deleteQuietly does not throw, so a cert or key file that is already gone does not stop
          // uninstall.
          FileUtils.deleteQuietly(pgsqlHelper.getCertFileDestinationPath().toFile());
          FileUtils.deleteQuietly(pgsqlHelper.getKeyFileDestinationPath().toFile());

          portsHelper.unregisterPorts(configSettings);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      protected ServiceInstanceZipLogBuilder getZipLogBuilder() {
        // Configuration is reloaded on every call rather than cached, so each ziplog sees the
        // current settings.
        IConfigurationSettings configSettings = PgsqlControl.this.loadWorkgroupConfig();
        int postgresPort = DatabaseInstance.getPortForPostgresOnThisHost(configSettings);
        File certificate = new PgsqlSecurityHelper(
          m_serviceEnvironment.getConfigDir(), configSettings).getSslCertificate();
        IAppConfigurationAdapter appConfig = new IAppConfigurationAdapter(configSettings);

        IRepositoryUserInfo adminInfo = new RepositoryUserInfoReader(appConfig)
          .getUserInfo(StandardRepositoryUser.ADMIN);
        // The sslmode setting is passed through unchanged to the backup code the builder creates.
        return new PgsqlZipLogBuilder(m_serviceEnvironment, postgresPort, adminInfo, certificate,
          configSettings.getString("pgsql.ssl.sslmode"));
      }

      @Override
      protected RestoreCommandHandler getRestoreCommandHandler() {
        // Builds a restore handler over freshly loaded configuration, sharing this app's
        // ObjectMapper.
        IConfigurationSettings configSettings = PgsqlControl.this.loadWorkgroupConfig();
        IAppConfigurationAdapter appConfig = new IAppConfigurationAdapter(configSettings);
        RepositoryUserInfoReader userInfoReader = new RepositoryUserInfoReader(appConfig);

        return new PackagedPostgresRestore(appConfig, userInfoReader, m_serviceEnvironment, PgsqlControl.this.m_objectMapper);
      }

      @VisibleForTesting
      public ServiceInstanceBackupBuilder getBackupBuilder() {
        IConfigurationSettings configSettings = PgsqlControl.this.loadWorkgroupConfig();
        int postgresPort = DatabaseInstance.getPortForPostgresOnThisHost(configSettings);
        File certificate = new PgsqlSecurityHelper(
          m_serviceEnvironment.getConfigDir(), configSettings).getSslCertificate();

        IAppConfigurationAdapter appConfig = new IAppConfigurationAdapter(configSettings);
        RepositoryUserInfoReader userInfoReader = new RepositoryUserInfoReader(appConfig);
        userInfoReader.getUserInfo(StandardRepositoryUser.ADMIN);
        IBasicRepositoryUserInfo adminUserInfo = userInfoReader
          .getUserInfoForFlavor(StandardRepositoryUser.ADMIN, RepositoryFlavor.PACKAGED);

        String sslMode = configSettings.getString("pgsql.ssl.sslmode");

        // The backup always targets Postgres on localhost, at the port configured for this host.
        PgsqlBackupImpl backupImpl = new PgsqlBackupImpl(m_serviceEnvironment, "localhost", postgresPort,
          adminUserInfo, certificate, sslMode);

        return new PgsqlBackupBuilder(appConfig, userInfoReader, m_serviceEnvironment, backupImpl);
      }

    };
  }

  @Override
  protected void applyCustomPermissions(final IPermissionsAdministrator permissions,
                                        final IConfigurationSettings serviceConfig) {
    // Base-class permissions are applied first; the Linux-only steps below then tighten the data
    // directory further.
    super.applyCustomPermissions(permissions, serviceConfig);

    if (Platform.isLinux()) {
      final LinuxRunAsUserProvider linuxRunAsUserProvider = new LinuxRunAsUserProvider(serviceConfig);
      final String unprivilegedUsername = linuxRunAsUserProvider.getTabSvcAccountName();
      final PgsqlSecurityHelper helper = new PgsqlSecurityHelper(this.m_serviceEnvironment.getConfigDir(), serviceConfig);
      // The timeout is read in seconds from configuration, e.g. 60 becomes a 60-second limit on
      // each chmod or chown process.
      final Duration timeout = Duration.ofSeconds(serviceConfig.getInteger("pgsql.applycustompermissions.timeout_in_seconds").intValue());
      try {
        // Restrict the data directory (and the SSL key file, if SSL is enabled) to owner-only access.
        chmodRecursively(this.m_serviceEnvironment.getDataDir(), OWNER_ACCESS, timeout);
        if (serviceConfig.getBoolean("pgsql.ssl.enabled")) {
          // The key file is only restricted when SSL is enabled.
          chmodRecursively(helper.getKeyFileDestinationPath(), OWNER_ACCESS, timeout);
        }

        // When the service runs under more than one account, the unprivileged account takes
        // ownership of the data directory.
        if (!linuxRunAsUserProvider.usingSingleAccount()) {
          // Hand ownership of the data directory to the unprivileged service account
          chownRecursively(this.m_serviceEnvironment.getDataDir(), unprivilegedUsername, timeout);
        }
      } catch (InterruptedException | ExecutionException | TimeoutException | IOException ex) {
        // Each of the four checked failures is reported as a PermissionsException with code
        // APPLY_FILE_PERMISSIONS_ERROR.
        throw PermissionsException.builder(PermissionsException.Code.APPLY_FILE_PERMISSIONS_ERROR, ex).build();
      }
    }
  }

  /**
   * Run a chmod command recursively on a given directory path
   *
   * @param dataDir the base directory to start from
   * @param mode the mode to chmod with
   * @param timeout the timeout to wait on executing the process
   */
  void chmodRecursively(final Path dataDir,
                        final String mode,
                        final Duration timeout)
    throws InterruptedException, ExecutionException, TimeoutException, IOException {
    // Fails with IllegalArgumentException on any non-Linux platform.
    Preconditions.checkArgument(Platform.isLinux(),
      "chmod should only run on Linux");

    // With -R the mode applies to the directory and everything under it; a plain file path, such
    // as the key file, also works. Process output lines go to this class's logger.
    TabProcessRunner processRunner = TabProcessRunner
      .newInstance()
      .withCommands(Lists.newArrayList(
        "/bin/chmod",
        "-R",
        mode,
        dataDir.toString()),
        false)
      .withLineProcessor(new LoggerSinkProcessor(m_logger));

    m_logger.debug(String.format("Custom permissions: Setting %s permission on %s.",
      mode, dataDir));

    // A nonzero exit code is only logged as a warning, not raised, so the caller continues with
    // the next step.
    int retval = processRunner.execute(timeout);

    if (retval != 0) {
      m_logger.warn("chmod {} on {} returned exit code {}",
        mode, dataDir, retval);
    }
  }

  /**
   * Run a chown command recursively on a given directory path
   *
   * @param dataDir the base directory to start from
   * @param username the username to chown to
   * @param timeout the timeout to wait on executing the process
   */
  void chownRecursively(final Path dataDir,
                        final String username,
                        final Duration timeout)
      throws InterruptedException, ExecutionException, TimeoutException, IOException {
    // Fails with IllegalArgumentException on any non-Linux platform.
    Preconditions.checkArgument(Platform.isLinux(),
        "chown should only run on Linux");

    // Unlike chmodRecursively, this runner is built withSudo; output lines again go to the logger.
    TabProcessRunner processRunner = TabProcessRunner
        .newInstance()
        .withSudo()
        .withCommands(Lists.newArrayList(
            "/bin/chown",
            "-R",
            username,
            dataDir.toString()),
            false)
        .withLineProcessor(new LoggerSinkProcessor(m_logger));

    m_logger.debug(String.format("Custom permissions: Setting ownership to user '%s' on %s.",
        username, dataDir));

    // As with chmod, a nonzero exit code is logged and not raised.
    int retval = processRunner.execute(timeout);

    if (retval != 0) {
      m_logger.warn("chown to {} on {} returned exit code {}",
          username, dataDir, retval);
    }
  }
}
