/*
 * Installs the FlexNet licensing service on Linux. install first takes an exclusive lock on a
 * shared file under /tmp. Only if the licensing binary is absent does it run the bundled install
 * script through sudo in a bash shell, with the service's bin directory as the working directory.
 * The script's stdout and stderr are captured in one buffer, which is logged and attached to the
 * exception on failure. start does nothing.
 */
package com.elverel.flexnet.linux;

import com.google.common.collect.Lists;
import com.elverel.exec.StringSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.flexnet.IFlexnetInstaller;
import com.elverel.service.ExecException;
import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.exec.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Linux Flexnet installer.
 */
public class LinuxFlexnetInstaller implements IFlexnetInstaller {
  private static Logger s_logger = LoggerFactory.getLogger(LinuxFlexnetInstaller.class);

  private final ServiceEnvironment m_serviceEnvironment;
  private static final String S_FNPBINARY =
      "/usr/local/share/FNP/service64/11.18.1/FNPLicensingService";
  /**
   * Fixed path shared by every process on the host, so concurrent installs queue on the same lock.
   */
  private static final Path S_LOCKFILE = Paths.get("/tmp/.tableau_installfnp_lockfile");

  public LinuxFlexnetInstaller(ServiceEnvironment serviceEnvironment) {
    m_serviceEnvironment = serviceEnvironment;
  }

  /**
   * Runs the FNP install script from the service bin directory as root via sudo.
   */
  private void runInstallFNP()
      throws IOException, InterruptedException, ExecutionException, TimeoutException {
    StringBuilder sb = new StringBuilder();
    StringSinkProcessor cmdOutput = new StringSinkProcessor(sb);
    // toRealPath resolves symlinks and throws IOException if the bin directory does not exist.
    Path binDir = m_serviceEnvironment.getServiceDir().resolve("bin").toRealPath();
    // Both script paths are quoted so a service directory containing spaces stays one argument
    // each, and umask 022 is set in the shell before sudo runs.
    List<String> cmd = Lists.newArrayList(
        "/bin/bash",
        "-c",
        String.format("umask 022 && /usr/bin/sudo %s %s",
            StringUtils.quoteArgument(binDir.resolve("install_fnp.sh").toString()),
            StringUtils.quoteArgument(binDir.resolve("FNPLicensingService").toString()))
    );
    // The timeout comes from the manifest; stderr is merged into stdout so the single buffer holds
    // all output.
    int exitCode = TabProcessRunner.newInstance()
        .withDirectory(binDir)
        .withCommands(cmd, false)
        .withRedirectErrorToStdout()
        .withLineProcessor(cmdOutput)
        .execute(m_serviceEnvironment.getManifest().getInstallTimeoutSeconds(), TimeUnit.SECONDS);
    if (exitCode != 0) {
      s_logger.error("install_fnp.sh failed with exit code {}.  Stdout (truncated):\n{}",
          exitCode, cmdOutput);
      throw new ExecException("Failed to install FlexNet Service.", exitCode, sb.toString());
    }
    s_logger.info("Completed installing the FNP Licensing Service.");
    s_logger.debug("Output of install_fnp.sh:\n{}", sb.toString());
  }

  @Override
  public void install(String runAsUser) {
    // A lock file is used across multiple processes.
    // First we lock the file, then check if the binary exists. If it exists then
    // the installer is not run
    try (FileChannel lockFile = FileChannel.open(S_LOCKFILE, StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
      // Blocks until any other holder releases the lock; it is released when the channel closes at
      // the end of the try.
      lockFile.lock();
      s_logger.info("Installing the FNP Licensing Service");
      // Checked only after locking, so a process that waited sees the binary installed by the
      // previous holder and skips the script.
      if (!Files.exists(Paths.get(S_FNPBINARY))) {
        runInstallFNP();
      }
    } catch (IOException | InterruptedException | ExecutionException | TimeoutException exc) {
      throw new RuntimeException(exc);
    }
  }

  @Override
  public void start(String runAsUser) {
  }

}
