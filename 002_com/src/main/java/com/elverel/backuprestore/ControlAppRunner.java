/*
 * Runs a service's control application as an external process to back up, estimate backup size,
 * copy file store data and restore, then turns the exit code and output into a result. Each entry
 * point first resolves the target service's environment from a directory beside the current
 * service's own, then builds the command from that service's manifest actions. Backup passes its
 * job parameters through a params file in the target service's temp directory. On a non-zero exit,
 * backup searches the collected output for exactly one structured result. The estimate is written
 * by the process to a temp file, which is read and then deleted.
 */
package com.elverel.backuprestore;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.backuprestore.endpoint.BackupRestoreException;
import com.elverel.backuprestore.endpoint.BackupRestoreWarning;
import com.elverel.backuprestore.endpoint.CallbackInfo;
import com.elverel.exec.ListSinkProcessor;
import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.backup.BackupResult;
import com.elverel.tabadmin.backup.ServiceInstanceBackupEstimateMapper;
import com.elverel.tabadmin.backup.ServiceInstanceBackupParams;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ControlAppRunner {

  private static final Logger LOGGER = LoggerFactory.getLogger(ControlAppRunner.class);

  /**
   * The service this component runs in: its service directory anchors the sibling lookup, its temp
   * directory holds backup output directories, and its data directory is the base for restore file
   * arguments.
   */
  private final ServiceEnvironment m_currentService;
  private final ObjectMapper m_mapper;
  private final NetworkAddressProvider m_netAddressProvider;

  /**
   * Creates a new ControlAppRunner
   *
   * @param currentService the {@link ServiceEnvironment} associated with this
   * component
   * @param mapper an instance of {@link ObjectMapper}
   * @param netAddressProvider
   */
  @Autowired
  public ControlAppRunner(
    final ServiceEnvironment currentService,
    final ObjectMapper mapper,
    final NetworkAddressProvider netAddressProvider
  ) {
    m_currentService = currentService;
    m_mapper = mapper;
    m_netAddressProvider = netAddressProvider;
  }

  /**
   * Performs the given service's backup
   *
   * @param serviceDirectory the directory name of the given service
   * @param jobParams backup job parameters associated with the given service
   * @param callbackInfo information about the origin of the backup request, if remote
   * @return {@link Path} pointing to the custom backup format
   * @throws BackupRestoreException if the backup failed for any reason
   * @throws BackupRestoreWarning if the backup was successful but there was
   * some warning that should be printed
   */
  public Path executeServiceBackupAction(
    final String serviceDirectory,
    final GenerateBackupJobParam jobParams,
    final CallbackInfo callbackInfo
  ) throws BackupRestoreException,
      BackupRestoreWarning {
    final ServiceEnvironment serviceEnvironment = resolveServiceEnvironment(serviceDirectory);
    final String backupServiceAction = serviceEnvironment.getManifest().getActions().getBackup();
    // A missing backup action fails here with NullPointerException, before the try block, so it is
    // not wrapped in BackupRestoreException and there is nothing to clean up yet.
    Preconditions.checkNotNull(backupServiceAction, "Service's backup service action is null");

    final String commandLine = Services.getActionCommandLine(serviceEnvironment, backupServiceAction);
    Path paramsFile = null;
    // Synchronized because the line processor appends to it while the runner executes; it is read
    // again after the process ends, for debug logging and for result parsing.
    final List<String> outputLines = Collections.synchronizedList(new ArrayList<>());
    Path outputDir = null;
    // Assigned only if the try block completes, since every failure path rethrows, so the code
    // after the finally always sees a real exit code and a non-null outputDir.
    int exitValue;
    try {
      outputDir = createOutputDir();

      // Colocated when the requesting machine's address equals this machine's address; a null
      // callbackInfo or address throws here and ends up as a BackupRestoreException.
      final boolean controllerColocated =
          callbackInfo.getMachineAddress().equals(m_netAddressProvider.getLocalMachineAddress());
      LOGGER.debug("ServiceInstanceBackupParams write path: {}", outputDir.toRealPath().toString());
      // The action is given the real path with symlinks resolved; toRealPath needs the directory
      // to exist, which createOutputDir has just ensured.
      final ServiceInstanceBackupParams serviceActionParams =
          new ServiceInstanceBackupParams(jobParams, outputDir.toRealPath().toString(), controllerColocated);
      // The params file must exist before the process starts because the action reads it; the
      // finally block removes it whatever the outcome.
      paramsFile = writeBackupServiceActionParams(serviceEnvironment, serviceActionParams);

      final TabProcessRunner processRunner = TabProcessRunner.newInstance()
                                                             .withDirectory(serviceEnvironment.getServiceDir())
                                                             .withCommandLine(commandLine)
                                                             .withLineProcessor(new ListSinkProcessor(outputLines));

      exitValue = processRunner.execute();
    } catch (final Exception e) {
      LOGGER.error("Service backup failed", e);
      if (outputDir != null) {
        FileUtils.deleteQuietly(outputDir.toFile());
      }
      throw new BackupRestoreException(e.getMessage());
    } finally {
      // Runs on success and failure alike, so the service output is always logged at debug and the
      // params file never outlives the call.
      outputLines.stream().forEach(LOGGER::debug);
      if (paramsFile != null && Files.exists(paramsFile)) {
        FileUtils.deleteQuietly(paramsFile.toFile());
      }
    }

    // A zero exit returns the directory without reading the output; a non-zero exit needs exactly
    // one parseable result line. Example: exit 1 with an ERROR result deletes the directory and
    // throws, exit 1 with a WARNING result keeps it and throws BackupRestoreWarning, and exit 1
    // with any other status returns the directory.
    if (exitValue != 0) {
      final BackupResult result;
      try {
        result = filterServiceBackupActionOutput(outputLines);
      } catch (final BackupRestoreException e) {
        // A missing or duplicated result line counts as failure, so the output directory is
        // removed before the exception is rethrown.
        FileUtils.deleteQuietly(outputDir.toFile());
        throw e;
      }
      if (result.getStatus() == BackupResult.Status.ERROR) {
        FileUtils.deleteQuietly(outputDir.toFile());
        final Exception err = result.getError();
        throw new BackupRestoreException(err == null ? "Missing error" : err.getMessage());
      } else if (result.getStatus() == BackupResult.Status.WARNING) {
        final Exception err = result.getError();
        // Unlike the error case, the output directory is left in place here.
        throw new BackupRestoreWarning(err == null ? "Missing warning" : err.getMessage());
      }
    }
    // The output directory is deleted here only when the backup failed.
    return outputDir;
  }

  /**
   * Performs the given service's backup estimate
   *
   * @param serviceDirectory the directory name of the given service
   * @return estimated size of the backup in bytes
   * @throws Exception if the backup estimate failed for any reason
   */
  public long executeEstimateBackupCommand(final String serviceDirectory) throws Exception {
    final ServiceEnvironment serviceEnvironment = resolveServiceEnvironment(serviceDirectory);
    final String backupServiceAction = serviceEnvironment.getManifest().getActions().getBackup();
    Preconditions.checkNotNull(backupServiceAction, "Service's backup service action is null");

    final Path estimateFilePath = generateEstimateFilePath(serviceEnvironment);
    String commandLine = Services.getActionCommandLine(serviceEnvironment, backupServiceAction);
    // The file is added as a quoted argument, giving for example: <action command> estimate --file
    // "<temp>/backupEstimate_<millis>.txt".
    commandLine = commandLine + " estimate --file \"" + estimateFilePath + "\"";
    executeCommandInternal(commandLine, serviceEnvironment);

    // Reached only when executeCommandInternal returns, which it does only on exit code 0; a
    // non-zero exit throws before the file is read.
    final long estimateInBytes = readEstimateAndDeleteFile(estimateFilePath);
    return estimateInBytes;
  }

  /**
   * Copies Data Engine data using the file store control application.
   *
   * @param source The source path of file to copy.
   * @param target The target path of where to copy the file(s).
   * @param fileStoreService The filestore service associated with this command
   */
  public void executeCopyDataCommand(
      final Path source,
      final Path target,
      final ServiceIdentity fileStoreService) throws Exception {

    LOGGER.info("Calling file store control application to copy data engine data from {} to {}",
        source, target);

    // The copy runs through the file store service's own backup action, resolved from that
    // service's directory name rather than the current service.
    final ServiceEnvironment serviceEnvironment = resolveServiceEnvironment(fileStoreService.getDirectoryName());
    final String backupServiceAction = serviceEnvironment.getManifest().getActions().getBackup();
    Preconditions.checkNotNull(backupServiceAction, "Service's backup service action is null");

    final List<String> commands = new ArrayList<>();
    commands.add(Services.getActionCommandLine(serviceEnvironment, backupServiceAction));
    commands.add("copy-dataengine-data");
    commands.add("--source");
    // Each path is wrapped in double quotes, and all parts are then joined with single spaces into
    // one command line.
    commands.add("\"" + source.toString() + "\"");
    commands.add("--target");
    commands.add("\"" + target.toString() + "\"");

    executeCommandInternal(commands.stream().collect(Collectors.joining(" ")), serviceEnvironment);
  }

  /**
   * Runs in the service directory with stderr merged into stdout, so the list holds both streams;
   * a non-zero exit logs that output at warn and throws RuntimeException with the code, otherwise
   * the output goes to debug.
   */
  private void executeCommandInternal(final String commandLine, final ServiceEnvironment serviceEnvironment) throws Exception {
    LOGGER.info("Executing command: [{}]", commandLine);
    final List<String> outputLines = Collections.synchronizedList(new ArrayList<>());
    final TabProcessRunner processRunner = TabProcessRunner.newInstance()
        .withDirectory(serviceEnvironment.getServiceDir())
        .withCommandLine(commandLine)
        .withRedirectErrorToStdout()
        .withLineProcessor(new ListSinkProcessor(outputLines));

    final int exitValue = processRunner.execute();
    if (exitValue != 0) {
      LOGGER.warn("Command output:" + System.lineSeparator() + String.join(System.lineSeparator(), outputLines));
      throw new RuntimeException(String.format("Non-zero exit code [%s]", exitValue));
    }

    LOGGER.debug("Command output:" + System.lineSeparator() + String.join(System.lineSeparator(), outputLines));
  }

  /**
   * The finally block deletes the file after a successful read and after a failed read or parse
   * alike; a failed delete is only logged, so it cannot replace the returned value or the original
   * exception.
   */
  private long readEstimateAndDeleteFile(final Path estimateFilePath) throws IOException {
    try {
      final byte[] serializedEstimate = Files.readAllBytes(estimateFilePath);
      final long estimateBytes = ServiceInstanceBackupEstimateMapper.deserialize(serializedEstimate);
      LOGGER.debug("Successfully read estimate of [{}]bytes from [{}]", estimateBytes, estimateFilePath);
      return estimateBytes;
    } finally {
      try {
        Files.deleteIfExists(estimateFilePath);
      } catch (final IOException ex) {
        LOGGER.warn(String.format("Failed to delete temp file [%s] during cleanup", estimateFilePath), ex);
      }
    }
  }

  /**
   * Names the file from the current time in milliseconds inside the target service's temp
   * directory, so 1234 gives backupEstimate_1234.txt; the file is not created here, because the
   * estimate command writes it.
   */
  private Path generateEstimateFilePath(final ServiceEnvironment serviceEnvironment) {
    final long timestamp = System.currentTimeMillis();
    final Path estimateFilePath = serviceEnvironment.getTempDir().resolve("backupEstimate_" + timestamp + ".txt");
    LOGGER.debug("Using estimate file {}", estimateFilePath);

    return estimateFilePath;
  }

  /**
   * Look for a {@link BackupResult} in the backup action's output
   *
   * @param output The accumulated application output.
   * @return The {@link BackupResult}, if any
   * @throws BackupRestoreException
   */
  public BackupResult filterServiceBackupActionOutput(
    final List<String> output
  ) throws BackupRestoreException {
    // Every line is tried as a result, and lines that fail to deserialize drop out. Example:
    // ["starting", <result>, "done"] yields one result, which is returned; zero or two parsed
    // lines throw with that count.
    final List<BackupResult> results = output.stream()
                                             .map(line -> parseBackupResult(line))
                                             .filter(optional -> optional.isPresent())
                                             .map(optional -> optional.get())
                                             .collect(Collectors.toList());
    final int resultCount = results.size();
    if (resultCount != 1) {
      throw new BackupRestoreException("Did not parse exactly one backup result, got " + resultCount);
    }

    return results.get(0);
  }

  @VisibleForTesting
  @SuppressWarnings("squid:S1166") // Exception caught and handled
  Optional<BackupResult> parseBackupResult(final String line) {
    try {
      // Any IOException from deserializing, Jackson parse errors included, marks the line as plain
      // output, so it maps to empty instead of ending the search.
      return Optional.of(BackupResult.deserializeInput(m_mapper, line));
    } catch (final IOException ioe) {
      // This can be safely ignored because it's expected that the output may not always be the
      // structured backup result that is being searched for
      return Optional.empty();
    }
  }

  /**
   * Runs the restore action with mode as its first argument, followed by each file argument in the
   * given order. Returns true only for exit code 0; a missing restore action, a timeout or an
   * exception from the run gives false. An empty fileArgs throws IllegalArgumentException, and a
   * file that is not found throws TApplicationException before anything runs.
   */
  public boolean executeServiceRestoreAction(
    final String serviceIdentity,
    final String mode,
    final String... fileArgs
  ) throws TException {
    final ServiceEnvironment serviceEnvironment = resolveServiceEnvironment(serviceIdentity);
    Preconditions.checkArgument(fileArgs != null && fileArgs.length > 0, "1 or more fileArgs are required");

    boolean result = false;
    final String restoreServiceAction = serviceEnvironment.getManifest().getActions().getRestore();

    if (restoreServiceAction != null) {
      final String commandLine = Services.getActionCommandLine(serviceEnvironment, restoreServiceAction);
      TabProcessRunner processRunner = TabProcessRunner.newInstance()
                                                       .withDirectory(serviceEnvironment.getServiceDir())
                                                       .withCommandLine(commandLine)
                                                       .appendCommand(mode)
                                                       .withLineProcessor(new LoggerSinkProcessor(LOGGER));

      for (String fileArgInOrder : fileArgs) {
        // Files are looked up under the current service's data directory, not the target
        // service's.
        Path pathToFileArg = m_currentService.getDataDir().resolve(fileArgInOrder);
        Preconditions.checkNotNull(pathToFileArg);

        // Files.exists returns false both when the file is absent and when its existence cannot be
        // checked because access is denied; either case stops the restore before the process
        // starts.
        if (Files.exists(pathToFileArg)) {
          processRunner = processRunner.appendCommand(pathToFileArg.toString(), false);
        } else {
          throw new TApplicationException("The runas user does not have permission to read the backup file: " +
                                          pathToFileArg.toString());
        }
      }

      try {
        LOGGER.debug("Service restore '{}' action starting. ----------", mode);

        final int exitValue = processRunner.execute(Duration.ofMillis(Integer.MAX_VALUE)); // effectively no timeout

        LOGGER.info("Service restore '{}' action returned exit value {}.", mode, exitValue);

        result = (exitValue == 0);
      } catch (final TimeoutException e) {
        result = false;
        LOGGER.error("Service restore '" + mode + "' action timed out.", e);
      } catch (final Exception e) {
        result = false;
        LOGGER.error("Service restore '" + mode + "' action threw exception.", e);
      } finally {
        LOGGER.debug("Service restore '{}' action finished. ----------", mode);
      }
    } else {
      result = false;
      LOGGER.error(
        "Service {} was told to restore, but no restore action was configured.",
        serviceIdentity
      );
    }

    return result;
  }

  @SuppressWarnings("squid:S00112")
  private Path writeBackupServiceActionParams(
    final ServiceEnvironment service,
    final ServiceInstanceBackupParams params
  ) throws IOException {
    // A unique name svc_0 gives <temp>/backupParams/svc_0.backupParams.properties; the content is
    // the mapper's serialization of params, and Files.write replaces any earlier file of that
    // name.
    final Path paramFile = service.getTempDir()
                                  .resolve("backupParams")
                                  .resolve(service.getUniqueName() + ".backupParams.properties");
    Files.createDirectories(paramFile.getParent());
    Files.write(paramFile, m_mapper.writeValueAsBytes(params));
    return paramFile;
  }

  /**
   * Resolves the service identity specified by the given name to the full
   * service instance representation
   *
   * @param serviceIdentity the service identity to resolve
   * @return a complete representation of the service instance
   */
  private ServiceEnvironment resolveServiceEnvironment(final String serviceIdentity) {
    // The target is a sibling of the current service directory: with a current service dir of
    // /services/a and identity b, the path is /services/b. A null environment fails with
    // NullPointerException before it is wrapped.
    final Path serviceDirectoryPath = m_currentService.getServiceDir().resolveSibling(serviceIdentity);
    LOGGER.debug("Service directory path to resolve: {}", serviceDirectoryPath);

    final ServiceEnvironment serviceEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectoryPath);
    return TabServiceEnvironment.newEnvironment(Preconditions.checkNotNull(serviceEnvironment));
  }

  /**
   * Generates a temporary directory with unique name where the
   * service action will write to.
   *
   * @throws IOException when it fails to create directory
   */
  private Path createOutputDir() throws IOException {
    // A random UUID name keeps separate backups apart; createDirectory makes only this one level,
    // and it fails if the name already exists or the temp directory is missing.
    final Path outputDir = m_currentService.getTempDir().resolve(UUID.randomUUID().toString());
    Files.createDirectory(outputDir);

    LOGGER.debug("Backup output directory created: {}", outputDir);

    return outputDir;
  }
}
