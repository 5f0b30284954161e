/*
 * Runs the index-and-search service as a control app whose command-line verbs come from the
 * anonymous Commands subclass below. When configuration files are generated, a deployer writes the
 * config and supplies the settings. Those settings then drive writing the launch and security
 * scripts and deploying the trust store. Later, initialize (and enable when SaaS is on) runs the
 * generated securityadmin script, retrying it and running the migration script when its output
 * asks for one. Uninstall deletes the data directory, which also removes those generated scripts.
 */
package com.elverel.indexandsearchserver;

import com.google.common.collect.ImmutableList;
import com.elverel.commandline.Command;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.service.control.ControlServiceApp;
import com.elverel.service.control.ControlServiceAppFactory;
import com.elverel.service.helpers.IndexAndSearchServerTrustStoreDeployer;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.ports.PortSelector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;

public class IndexAndSearchServerApp extends ControlServiceApp {

  public IndexAndSearchServerApp(ServiceEnvironment serviceEnvironment) {
    super(serviceEnvironment, true);
  }

  /**
   * The anonymous factory is how executeCommandWithApp obtains an instance of this app for the
   * given args.
   */
  public static void main(String... args) {
    executeCommandWithApp(new ControlServiceAppFactory() {
      @Override
      public ControlServiceApp newInstance(ServiceEnvironment serviceEnvironment) {
        return new IndexAndSearchServerApp(serviceEnvironment);
      }
    }, args);
  }

  @Override
  protected boolean isJavaService() {
    return false;
  }

  @Override
  protected List<PortSelector> getRequiredPorts() {
    // The security admin and migration scripts pass the transport port to -p.
    return ImmutableList.of(
        PortSelector.builder("primary").build(),
        PortSelector.builder("transport").build());
  }

  @Override
  protected void generateExtendedConfigurationFiles(boolean isInstall) throws Exception {
    IndexAndSearchServerConfigurationDeployer deployer = new IndexAndSearchServerConfigurationDeployer(m_tabServiceEnvironment);
    deployer.deploy(isInstall);
    // The settings are stored before the configuration is built because the scripts read the
    // transport port from them and the trust store deployer also receives them.
    m_configSettings = deployer.getAppConfig();
    IndexAndSearchServerConfiguration cfg = new IndexAndSearchServerConfiguration(
        m_serviceEnvironment, m_configSettings);
    // Writes the run script and the securityadmin and securitymigration scripts that
    // runSecurityPluginInit and runOpenSearchSecurityMigration later execute from the data
    // directory.
    cfg.saveRunCommandScript();
    new IndexAndSearchServerTrustStoreDeployer(m_tabServiceEnvironment, m_configSettings)
        .deployTrustStore();
  }

  @Override
  public Commands executingCommandClassHook() {
    return new Commands(this) {
      @Command(description = "Initialize OpenSearch security plugin")
      public void initialize(String... args) {
        try {
          runSecurityPluginInit();
        } catch (Exception e) {
          throw new RuntimeException("Failed to run OpenSearch security plugin command", e);
        }
      }

      @Override
      @Command(description = "Starts the service app")
      public void enable(String... args) {
        // Base enable runs before any security init, and a missing saas.enabled setting counts as
        // false.
        super.enable(args);
        IConfigurationSettings config = loadWorkgroupConfig();
        boolean saasEnabled = config.getBoolean("saas.enabled", false);
        if (!saasEnabled) {
          // the security plugin is only initialized on enable in SaaS deployments
          return;
        }
        try {
          runSecurityPluginInit();
        } catch (Exception e) {
          throw new RuntimeException("Failed to run OpenSearch security plugin command", e);
        }
      }

      @Override
      @Command(description = "Uninstalls Index and Search Server")
      public void uninstall(String... args) {
        super.uninstall(args);
        try {
          removeDataDirectory();
        } catch (Exception e) {
          throw new RuntimeException("Failed to remove data directory while uninstalling Index and Search", e);
        }
      }
    };
  }


  private void runSecurityPluginInit() throws Exception {
    loadWorkgroupConfig();
    CommandLine secCmd = new CommandLine(m_tabServiceEnvironment.getDataDir().resolve(String.format("run-securityadmin%s",
        Services.getCmdFileExtension())).toString());
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
    Executor executor = new DefaultExecutor();
    // Null exit values stop commons-exec from treating a nonzero exit as a failure, so execute
    // returns the code for the loop to inspect instead of throwing.
    executor.setExitValues(null);
    // Stdout and stderr share this one buffer, which is never reset, so each later attempt checks
    // and logs the output of earlier attempts too.
    PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);
    executor.setStreamHandler(streamHandler);
    int retry = 5;
    int exitValue = 0;
    // retry-- > 0 runs the body for retry = 5, 4, 3, 2, 1, so the script runs at most five times,
    // with a 10-second pause after each failed run including the last (up to 50 s).
    while (retry-- > 0) {
      s_logger.info("Executing opensearch security command:" + secCmd);
      exitValue = executor.execute(secCmd);
      // Stops on success, or on a failure that printed nothing; that failure then falls through to
      // the exception below with its exit code.
      if (exitValue == 0 || outputStream.size() <= 0) {
        break;
      }

      String errMessage = outputStream.toString("UTF-8");
      s_logger.info("opensearch security command output: {}", errMessage);
      if (errMessage.contains("You should migrate the configuration")) {
        // After migration, the next pass reruns securityadmin once the pause is over.
        runOpenSearchSecurityMigration();
      }

      Thread.sleep(Duration.ofSeconds(10).toMillis());
    }

    // exitValue holds the last attempt's code, so a success anywhere in the loop leaves it at 0
    // and skips this.
    if (exitValue != 0) {
      String error = String.format("Error while running opensearch security command. "
          + "Error Code %d. See output above for details.", exitValue);
      throw new ExecuteException(error, exitValue);
    }
  }

  /**
   * Runs once with no retry; a nonzero exit with empty output is not treated as an error and still
   * goes on to delete the tmp directory.
   */
  private void runOpenSearchSecurityMigration() throws Exception {
    CommandLine secMigrationCmd = new CommandLine(
            m_tabServiceEnvironment.getDataDir().resolve(String.format("run-securitymigration%s",
                    Services.getCmdFileExtension())).toString());
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
    Executor executor = new DefaultExecutor();
    executor.setExitValues(null);
    PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);
    executor.setStreamHandler(streamHandler);

    s_logger.info("Executing opensearch security migration command:" + secMigrationCmd);
    int exitValue = executor.execute(secMigrationCmd);
    if (exitValue != 0 && outputStream.size() > 0){
      String errMessage = outputStream.toString("UTF-8");
      s_logger.info("opensearch security migration command output: {}", errMessage);
      String error = String.format("Error while running opensearch migration. "
              + "Error Code %d. See output above for details.", exitValue);
      throw new ExecuteException(error, exitValue);
    }
    // securityConfig/tmp is the -migrate directory written into the migration script; commons-io's
    // deleteDirectory does nothing if it is absent.
    FileUtils.deleteDirectory(new File(m_tabServiceEnvironment
            .getConfigDir().resolve("securityConfig").resolve("tmp").toString()));
  }

  private void removeDataDirectory() throws Exception {
    FileUtils.deleteDirectory(new File(m_tabServiceEnvironment.getDataDir().toString()));
  }
}
