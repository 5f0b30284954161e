/*
 * Checks whether external file storage is usable, building on the default status derived from the
 * requested state. It caches the enabled flag and the storage root from configuration and rereads
 * both when the watched properties change. getServiceStatus returns STATUS_UNAVAILABLE when
 * storage is disabled, passes a DOWN baseline through, and reports ACTIVE without any I/O when the
 * active check is switched off. Otherwise, on Windows it writes a timestamp file to a status
 * directory on the share and reads it back, either by plain copies or by a helper that copies as
 * the run-as user. On other platforms it touches the storage directory.
 */
package com.elverel.tabadmin.agent.status.monitor;

import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.elverel.domain.user.UserIdentity;
import com.elverel.security.windows.WindowsIdentityUtil;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExternalStorageServiceStatusMonitor extends DefaultExternalServiceStatusMonitor
    implements IPropertiesChangeListener {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(ExternalStorageServiceStatusMonitor.class);
  private boolean m_natsEnabled;
  private String m_natsRootDir;
  /**
   * Constructor configuration, used for the check switch, the retry settings and the run-as
   * credentials; onPropertiesUpdate never replaces it.
   */
  private IConfiguration m_config;
  private ServiceEnvironment m_serviceEnvironment;
  private String m_agentProcessUsername;

  @Autowired
  public ExternalStorageServiceStatusMonitor(
      IConfiguration config, ServiceEnvironment serviceEnvironment) {
    super();
    // parseBoolean gives false for a missing value or any value other than "true", ignoring case,
    // so storage counts as disabled unless this is set.
    m_natsEnabled = Boolean.parseBoolean(config.getProperty("nats.enabled"));
    m_natsRootDir = getNATSRootDir(config);
    m_config = config;
    m_serviceEnvironment = serviceEnvironment;
    // Only the two properties behind the cached fields are watched. A configuration that cannot
    // notify throws UnsupportedOperationException, and the values then stay as read here.
    try {
      config.watchTheseProperties(
          ImmutableSet.of(
              "nats.enabled", "sos.provider.fileSystem.dir"),
          this,
          ExternalStorageServiceStatusMonitor.class.getName());
    } catch (UnsupportedOperationException e) {
      LOGGER.warn("The provided IConfiguration instance does not support dynamic properties updates.");
    }
  }

  @Override
  public void onPropertiesUpdate(Properties properties) {
    // Builds a configuration from the updated properties only to reread the two cached values;
    // m_config keeps the constructor's configuration.
    IConfiguration config = IConfiguration.getIConfigurationFromProperties(properties);
    m_natsEnabled = Boolean.parseBoolean(config.getProperty("nats.enabled"));
    m_natsRootDir = getNATSRootDir(config);
    LOGGER.info("updated properties: enabled={}, dir={}", m_natsEnabled, m_natsRootDir);
  }

  @Override
  public ServiceInstanceStatus getServiceStatus(ControllerRequestedService service) {
    final ServiceInstanceStatus status = super.getServiceStatus(service);

    ServiceInstanceStatusBuilder statusBuilder =
        ServiceInstanceStatusBuilder.newInstance()
            .withInstanceName(status.getInstanceName())
            .withCurrentTimestamp()
            .withVersion(status.getVersion());

    // Tested before the baseline, so disabled storage reports STATUS_UNAVAILABLE even when the
    // requested state alone would give DOWN.
    if (!m_natsEnabled) {
      return statusBuilder
          .withProcessStatus(ServiceProcessStatus.STATUS_UNAVAILABLE)
          .withDetailMessage("External storage is not enabled")
          .build();
    }

    // Returns the baseline object itself, with its own timestamp and no detail message.
    if (ServiceProcessStatus.DOWN.equals(status.getProcessStatus())) {
      return status;
    }

    // The value is unboxed, so a null property throws NullPointerException out of
    // getServiceStatus. When the check is disabled, ACTIVE is reported without touching storage.
    if (!m_config.getRequiredProperty("nats.active_status_check.enabled", Boolean.class)) {
      return statusBuilder
          .withProcessStatus(ServiceProcessStatus.ACTIVE)
          .withDetailMessage("External file store status check is disabled, returning ACTIVE.")
          .build();
    }

    if (Platform.isWindows()) {
      // Windows - Active NAS status check is done in windows

      String testFilename = "timestamp.txt";

      // Both local working directories sit under the agent's temp dir, so every check reuses and
      // overwrites the same source and target files.
      Path sourceDir = m_serviceEnvironment.getTempDir().resolve("source");
      Path targetDir = m_serviceEnvironment.getTempDir().resolve("target");
      Path original =
          sourceDir.resolve(
              testFilename); // Write out a test file here as the source for copying to network
      // share.
      Path copied =
          targetDir.resolve(
              testFilename); // Copy from the network (target) here to read it back in to confirm the
      // round trip.

      // Compute the network path to the agent status dir.
      // Assumes / and \ have been replaced with appropriate slashes for the platform.
      // ex. /opt/tableau/data/tabsvc/files => /opt/tableau/data
      // ex. C:\ProgramData\Tableau\data\tabsvc\files => C:\ProgramData\Tableau\data
      Path networkShareStatusDir = Paths.get(m_natsRootDir).getParent().getParent().resolve("status");

      Path target =
          networkShareStatusDir.resolve(
              testFilename); // Copy from here to the temp targetDir to read back in to confirm the round
      // trip.

      UserIdentity runasUserId =
          WindowsIdentityUtil.splitUsernameDomainString(getRunasUsername(), getDefaultDomain());

      // Any exception from creating the directories through the comparison becomes a DOWN status
      // carrying the exception text, so nothing thrown in this block leaves the method.
      try {

        // Create directories
        Files.createDirectories(sourceDir);
        Files.createDirectories(targetDir);

        // Write out a test file.
        WindowsStatusUtility.writeTimestampFile(original);

        // Write to the network share directory and read it back
        // If using the default NetworkService runas user, then do not use JNA APIs
        // to read/write the shared status directory, use direct file I/O.
        if (runasUserId.getUserName().equals("NetworkService")) {
          // The comparison is exact and case-sensitive on the user part left after the domain is
          // split off.
          LOGGER.trace(
              "Skipping JNA when using default runas user NetworkService, running as {} instead.",
              getAgentProcessUsername());
          // These copies run under the agent process's own account, and REPLACE_EXISTING lets each
          // check overwrite the file left by the previous one.
          Files.createDirectories(networkShareStatusDir);
          Files.copy(
              original, target, StandardCopyOption.REPLACE_EXISTING); // write to the network share
          Files.copy(
              target, copied, StandardCopyOption.REPLACE_EXISTING); // read from the network share
        } else {
          // An exception while reading any of these settings is caught below and reported as DOWN.
          int retries =
              m_config.getRequiredProperty(
                  "nats.active_status_check.retries", Integer.class);
          int waitSec =
              m_config.getRequiredProperty(
                  "nats.active_status_check.retry_wait.sec", Integer.class);
          int timeoutMs =
              m_config.getRequiredProperty(
                  "nats.active_status_check.timeout.ms", Integer.class);
          // Both directions use the same retry, wait and timeout settings: first local source to
          // the share, then the share back to the local target dir, each with the run-as
          // credentials.
          WindowsStatusUtility.copyFileWithJNA(
              runasUserId.getUserName(),
              getRunasUserPassword(),
              runasUserId.getDomain(),
              sourceDir,
              networkShareStatusDir,
              testFilename,
              retries,
              waitSec,
              timeoutMs); // write to the network share
          WindowsStatusUtility.copyFileWithJNA(
              runasUserId.getUserName(),
              getRunasUserPassword(),
              runasUserId.getDomain(),
              networkShareStatusDir,
              targetDir,
              testFilename,
              retries,
              waitSec,
              timeoutMs); // read from the network share
        }

        // The check passes only when the file read back matches the one written locally; a
        // mismatch is thrown so it takes the same DOWN path as an I/O error.
        if (!WindowsStatusUtility.areFilesTheSame(original, copied)) {
          throw new FileSystemException(
              original.toString(),
              networkShareStatusDir.resolve(testFilename).toString(),
              "Failed to write and read back test file on network share.");
        }

        String message =
            String.format(
                "Successfully wrote and read back test file on network share %s",
                networkShareStatusDir);
        return statusBuilder
            .withProcessStatus(ServiceProcessStatus.ACTIVE)
            .withDetailMessage(message)
            .build();
      } catch (Exception e) {
        // If the exception has no message, String.format writes the word null in its place.
        return statusBuilder
            .withProcessStatus(ServiceProcessStatus.DOWN)
            .withDetailMessage(
                String.format(
                    "Error accessing network share %s: %s", networkShareStatusDir, e.getMessage()))
            .build();
      }
    } else {
      // No file is written here: the directory must exist, and FileUtils.touch on it only updates
      // its modification time, raising IOException if that cannot be set.
      File externalStorageDir = new File(m_natsRootDir);
      if (!externalStorageDir.exists()) {
        return statusBuilder
            .withProcessStatus(ServiceProcessStatus.DOWN)
            .withDetailMessage(
                String.format("External storage directory does not exist: %s", externalStorageDir))
            .build();
      }
      try {
        FileUtils.touch(externalStorageDir);
      } catch (IOException e) {
        return statusBuilder
            .withProcessStatus(ServiceProcessStatus.DOWN)
            .withDetailMessage(
                String.format("Error touching external storage directory: %s", externalStorageDir))
            .build();
      }
      return statusBuilder
          .withProcessStatus(ServiceProcessStatus.ACTIVE)
          .withDetailMessage(String.format("Touched external storage directory: %s", externalStorageDir))
          .build();
    }
  }

  /**
   * The storage root is the parent of the provider directory, so "/a/b/files" gives "/a/b". A
   * missing property or a path with no parent throws NullPointerException, which during
   * construction aborts it.
   */
  private String getNATSRootDir(IConfiguration config) {
    return new File(config.getProperty("sos.provider.fileSystem.dir"))
        .getParentFile()
        .toString();
  }

  private String getRunasUsername() {
    return m_config.getProperty("service.runas.username");
  }

  private String getRunasUserPassword() {
    return m_config.getProperty("service.runas.password");
  }

  private String getDefaultDomain() {
    return m_config.getProperty("wgserver.domain.default");
  }

  private String getAgentProcessUsername() {
    // The account name is looked up once through Advapi32 on Windows and then cached; off Windows
    // it stays null. Its only use is the trace log in the NetworkService branch.
    if (m_agentProcessUsername == null && Platform.isWindows()) {
      m_agentProcessUsername = Advapi32Util.getUserName();
    }
    return m_agentProcessUsername;
  }
}
