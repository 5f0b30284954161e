/*
 * Prepares and runs a backup/restore Java service. On configuration it writes the Log4j2 and run
 * files, then a properties file (followed by two Kerberos-related CFS files), then the backup
 * folder and the Thrift keystore and truststore. The permissions hook secures the backup folder
 * only when it resolves to the default location. start boots a non-web Spring context with the
 * service environment registered as a bean, and stop closes that context, so start must run first.
 * Both phases read the same inherited m_configSettings.
 */
package com.elverel.backuprestore.app;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.vallalor.core.config.IAppConfig;
import com.elverel.backuprestore.BackupRestoreSpringConfig;
import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.security.PermissionsAdministratorFactory;
import com.elverel.security.RunAsUserProviderFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.JavaServiceConfiguration;
import com.elverel.service.helpers.Log4j2ConfigurationDeployer;
import com.elverel.service.helpers.ServiceConfigurationDeployer;
import com.elverel.service.helpers.ThriftKeystoreAndTruststoreDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.WebappConfigurationSettings;
import com.elverel.tabadmin.security.IFilePermissions;
import com.elverel.tabadmin.security.IPermissionsAdministrator;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.ConfigurableEnvironment;

public class BackupRestoreServiceControl extends ControlServiceApp {

  /**
   * Assigned only by start and handed to SpringApplication.exit in stop; until start runs it is
   * null.
   */
  private ApplicationContext m_appContext;

  /**
   * Read in two places, generateExtendedConfigurationFiles and applyCustomPermissions, so both act
   * on the same backup path.
   */
  private static final String BACKUP_PATH_CONFIG_KEY = "basefilepath.backuprestore";

  /**
   * Defaults exitOnConfigurationCompleted to true; this is the constructor main uses.
   */
  public BackupRestoreServiceControl(ServiceEnvironment environment) { this(environment, true); }

  public BackupRestoreServiceControl(ServiceEnvironment environment, boolean exitOnConfigurationCompleted) {
    super(environment, exitOnConfigurationCompleted);
  }

  public BackupRestoreServiceControl(ServiceEnvironment environment,
      boolean applyPermissions, boolean exitOnConfigurationCompleted) {
    super(environment, applyPermissions, exitOnConfigurationCompleted);
  }

  /**
   * Hands the base class's executeCommandWithApp the command-line args and a factory that builds
   * this control for whatever ServiceEnvironment it supplies.
   */
  public static void main(String[] args) {
    executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment environment) {
        return new BackupRestoreServiceControl(environment);
      }
    }, args);
  }

  @Override
  protected boolean isJavaService() {
    return true;
  }

  @Override
  protected boolean shouldWriteSearchServerTrustStore() {
    return true;
  }

  @Override
  protected boolean consumesAssetKeys() {
    return true;
  }

  /**
   * The order matters: the Log4j2 deployer is created first because the JavaServiceConfiguration
   * receives it in its set, and cluster.id is put into m_configSettings before the properties file
   * is written so the settings wrapper built in getAppConfig sees it.
   */
  @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {

    // Logging and run configuration for the Java service.
    Log4j2ConfigurationDeployer log4j2Deployer =
        m_configurationFactory.getLog4j2ConfigurationDeployer(m_configSettings);
    log4j2Deployer.deployTsmLog4j2Xml();

    JavaServiceConfiguration javaServiceConfig = new JavaServiceConfiguration(m_serviceEnvironment,
        m_configSettings, ImmutableSet.of(log4j2Deployer)) {
      @Override
      protected String getOutputFileName() {
        // For example, a base service name of backuprestore yields
        // backuprestore.runjavaservice.json.
        return m_baseServiceName + ".runjavaservice.json";
      }
    };
    javaServiceConfig.save();

    m_configSettings.put("cluster.id", m_serviceEnvironment.getClusterId());

    // Service properties file
    TabServiceEnvironment tabServiceEnvironment =
        TabServiceEnvironment.newEnvironment(m_serviceEnvironment);

    // getAppConfig wraps the control's live m_configSettings on each call rather than a copy taken
    // earlier, so every put made before writePropertiesFile is reflected.
    ServiceConfigurationDeployer configurationDeployer =
        new ServiceConfigurationDeployer(tabServiceEnvironment) {
          @Override
          public WebappConfigurationSettings getAppConfig() {
            return new WebappConfigurationSettings(
                BackupRestoreServiceControl.this.m_serviceEnvironment.getBaseName(),
                BackupRestoreServiceControl.this.m_configSettings);
          }

          @Override
          protected Map<String, Object> getAdditionalProperties() {
            // Extra entry supplied to the deployer alongside the settings: jdbc.lazy_connections
            // set to true.
            return ImmutableMap.<String, Object>of("jdbc.lazy_connections", Boolean.TRUE);
          }

          @Override
          public void writePropertiesFile(String serviceName) {
            // Because the parent write comes first, the CFS files are requested only after the
            // properties file has been written, on every call.
            super.writePropertiesFile(serviceName);
            downloadConfigFilesFromCFS();
          }

          @VisibleForTesting
          protected void downloadConfigFilesFromCFS() {
            getFileFromCFSIfNecessary(CfsConfigurations.CFS_LDAP_KEYTAB,
                "wgserver.domain.ldap.kerberos.keytab");
            getFileFromCFSIfNecessary(CfsConfigurations.CFS_LDAP_CONFIG,
                "wgserver.domain.ldap.kerberos.conf");
          }
        };
    configurationDeployer.writePropertiesFile(m_serviceEnvironment.getBaseName());

    // A missing or empty path only logs a warning; the remaining steps, including the keystore
    // deployment, still run.
    String backupsFolderPath = m_configSettings.getString(BACKUP_PATH_CONFIG_KEY);
    if (backupsFolderPath == null || backupsFolderPath.isEmpty()) {
      s_logger.warn("Key '{}' is not specified.", BACKUP_PATH_CONFIG_KEY);
    } else {
      createBackupDirectory(backupsFolderPath);
    }
    // truststore keystore
    ThriftKeystoreAndTruststoreDeployer.deploy(m_serviceEnvironment,
        m_configSettings);
  }

  /**
   * An existing directory is left alone, and an existing non-directory only produces a warning. A
   * missing path is created with mkdirs, which also creates absent parents. A failure is logged,
   * not thrown, so configuration continues.
   */
  protected void createBackupDirectory(String backupsFolderPath) {
    File backupsFolder = new File(backupsFolderPath);
    if (backupsFolder.exists()) {
      if (!backupsFolder.isDirectory()) {
        s_logger.warn("'{}' is not a directory.", backupsFolderPath);
      }
    } else {
      if (!backupsFolder.mkdirs()) {
        s_logger.warn("Unable to create '{}'.", backupsFolderPath);
      } else {
        s_logger.info("Created '{}'.", backupsFolderPath);
      }
    }
  }

  @Override
  protected void applyCustomPermissions(IPermissionsAdministrator permissions,
      IConfigurationSettings serviceConfig) {
    super.applyCustomPermissions(permissions, serviceConfig);
    // Only an absent key returns early here; the paths below are compared only if both exist on
    // disk.
    String backupsFolderPath = m_configSettings.getString(BACKUP_PATH_CONFIG_KEY);
    if (backupsFolderPath == null) {
      return;
    }
    Path pathToBackupFolder = Paths.get(backupsFolderPath);
    // With base.deploy.dir set to /opt/app, the default resolves to /opt/app/files/backups.
    Path defaultBackupFolder = Paths.get(serviceConfig.getString("base.deploy.dir"))
        .resolve("files")
        .resolve("backups");

    String runasUsername = RunAsUserProviderFactory.newInstance(m_configSettings).getTabSvcAccountName();
    // isSameFile compares the real files, so a symlink or a differently spelled path to the
    // default folder still matches. The exists checks come first because isSameFile can throw
    // IOException for a missing path. Any IOException here is rethrown unchecked.
    try {
      // Only apply permissions when the backup path is the default backup folder
      if (Files.exists(defaultBackupFolder) && Files.exists(pathToBackupFolder) &&
          Files.isSameFile(defaultBackupFolder, pathToBackupFolder)) {
        IFilePermissions filePermissions = PermissionsAdministratorFactory.newFilePermissions();
        // The run-as service account name resolved above is passed here with the backup folder.
        filePermissions.applyFilePermissions(Collections.singletonList(pathToBackupFolder),
            pathToBackupFolder, runasUsername);

        // grant network service full permissions to this path on Windows
        if (Platform.isWindows()) {
          filePermissions.grantNetworkServiceFullPermissions(
              ImmutableSet.of(pathToBackupFolder));
        }
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void start() {
    // Web support is turned off because only the service's beans are needed, not an HTTP server.
    SpringApplication app = new SpringApplication(BackupRestoreServiceApplication.class);
    app.setWebApplicationType(WebApplicationType.NONE);
    // Beans of one name in two scanned packages (such as getConfig) replace each other, as in Spring Boot before 2.1.
    app.setAllowBeanDefinitionOverriding(true);
    // The domain's services refer to each other through fields, as in the web applications' contexts (Spring Boot before 2.6).
    app.setAllowCircularReferences(true);
    app.setMainApplicationClass(BackupRestoreServiceApplication.class);
    // Registering m_serviceEnvironment during a bean-factory post-processing step makes it
    // injectable as the serviceEnvironment bean before ordinary beans are created.
    app.addInitializers((ApplicationContextInitializer<ConfigurableApplicationContext>) applicationContext -> applicationContext.addBeanFactoryPostProcessor(beanFactory -> beanFactory.registerSingleton("serviceEnvironment", m_serviceEnvironment)));

    // Runs with no arguments; the resulting context is kept so stop can close it.
    m_appContext = app.run();
  }

  @Configuration
  @Import({BackupRestoreSpringConfig.class})
  public static class BackupRestoreServiceApplication {

    // @Primary makes this adapter the IAppConfig chosen for injection even if the imported
    // BackupRestoreSpringConfig defines another; it serves values from Spring's environment.
    @Bean
    @Primary
    public IAppConfig getAppImpl(ConfigurableEnvironment environment) {
      return new AppConfigSpringEnvironmentAdapter(environment);
    }
  }

  @Override
  public void stop() {
    // With no extra exit-code generators passed, the exit code comes only from generators in the
    // context itself, and the int that exit returns is ignored here.
    SpringApplication.exit(m_appContext, new ExitCodeGenerator[0]);
  }

}
