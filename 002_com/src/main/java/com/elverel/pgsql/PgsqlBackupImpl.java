package com.elverel.pgsql;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elverel.exec.ListSinkProcessor;
import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the PostgreSQL client tools (pg_dump, pg_dumpall, pg_isready, psql) against one database to
 * back it up and estimate its size.
 */
public class PgsqlBackupImpl {
  private static Logger s_logger = LoggerFactory.getLogger(PgsqlBackupImpl.class);
  private static final String PG_DUMP_COMMAND_NAME = "pg_dump";
  protected static final String PG_DUMPALL_COMMAND_NAME = "pg_dumpall";
  private static final String PG_ISREADY_COMMAND_NAME = "pg_isready";
  private static final String PG_PSQL_COMMAND_NAME = "psql";
 
  private final PgsqlUtils m_utils;
  private final ServiceEnvironment m_serviceEnvironment;
  protected final ObjectMapper m_objectMapper;

  /**
   * Constructor.  Sets up the PostgreSQL client helpers for the given database.
   * 
   * @param serviceEnvironment {@link ServiceEnvironment} representing the host's 
   *                           environment.
   */
  public PgsqlBackupImpl(ServiceEnvironment serviceEnvironment, String databaseHost, int databasePort, IBasicRepositoryUserInfo adminInfo, File sslCertificate, String sslmode) {
    m_serviceEnvironment = serviceEnvironment;
    // Client binaries are taken from <serviceDir>/pgsql/bin, and temporary files go to the service
    // temp directory.
    m_utils = new PgsqlUtils(databaseHost, databasePort, adminInfo, m_serviceEnvironment.getServiceDir().resolve("pgsql").resolve("bin"), m_serviceEnvironment.getTempDir(), sslCertificate, sslmode);
    m_objectMapper = new ObjectMapper();
  }
  
  /**
   * Method to get the {@link ServiceEnvironment} for the built environment.
   * 
   * @return {@link ServiceEnvironment}
   */
  protected ServiceEnvironment getServiceEnvironment() {
    return m_serviceEnvironment;
  }
  
  /**
   * Method to get the {@link PgsqlUtils} for the derived classes.
   * 
   * @return {@link PgsqlUtils} helper object.
   */
  protected PgsqlUtils getPgsqlUtils() {
    return m_utils;
  }
  

  /**
   * Determines if the PostgreSQL database service is running by running the pg_isready command for the current database service.
   * 
   * @return true if PostgreSQL is running, false otherwise.
   */
  public boolean postgresIsRunning() throws IOException, InterruptedException, ExecutionException, TimeoutException {
    Map<String, String> environment = m_utils.configureSslEnvironment();
    s_logger.debug("Extra environment for postgres client: " + environment.toString());
    int exitCode = TabProcessRunner.newInstance()
                                   .withCommand(m_utils.getPostgresCommandLine(PG_ISREADY_COMMAND_NAME))
                                   .withEnvironment(environment)
                                   .withLineProcessor(new LoggerSinkProcessor(s_logger))
                                   .execute(Duration.ofMillis(Integer.MAX_VALUE)); // Effectively no timeout 
    s_logger.info("Postgresql pg_isready status check exited with code: " + exitCode);
    // pg_isready exits 0 only when the server accepts connections; every other code counts as not
    // running.
    return exitCode == 0;
  }

  /**
   * Run pg_dump and pg_dumpall (for globals such as roles) on the database for the given repository
   * and dump the respective files to the given directory.
   * 
   * @param backupDir
   *          the directory in which to store the output files
   * @throws IOException
   */
  public void backupPostgresql(Path backupDir) throws IOException {

    // Write the password file to the temp folder
    Path passwordFile = Files.createTempFile(m_serviceEnvironment.getTempDir(), "pgpassfile", null);
    m_utils.withPasswordFile(passwordFile, () -> {
      Map<String, String> environment = m_utils.buildEnvironmentForPostgresClients(passwordFile);

      // Each command throws on a nonzero exit, so a failed pg_dump stops pg_dumpall and no
      // metadata file is written.
      executeCommand(getPgDumpCommandLine(backupDir), environment);

      executeCommand(getPgDumpAllCommandLine(backupDir), environment);

      writeBackupMetadataFile(backupDir, getBackupMetadata(environment));

      s_logger.info("Database backup complete.");

      return null;
    });
  }
  
  void writeBackupMetadataFile(Path backupDir, PgsqlBackupMetadata metadataFile) {
    // Any existing metadata file at this path is overwritten.
    Path targetPath = backupDir.resolve("pg_backup_metadata.json");

    try {
      m_objectMapper.writeValue(targetPath.toFile(), metadataFile);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Subclasses override this to record details of an external PostgreSQL; the default is the
   * "default" source type with no roles.
   */
  protected PgsqlBackupMetadata getBackupMetadata(Map<String, String> environment) {
    // Default implementation of a subclass method that captures environment
    // variables that are only set on an external PostgreSQL.
    return new PgsqlBackupMetadata();
    
  }

  /**
   * Common method for running shell commands and capturing
   * the output into the log.
   * 
   * @param commandLine {@link CommandLine}
   * @param environment {@link Map} containing the environment variables
   * 
   * @throws IOException
   * @throws InterruptedException
   * @throws ExecutionException
   * @throws TimeoutException
   * @throws PostgresPermissionDeniedBugException
   * 
   * @return List<String> containing the output lines from the command
   */
  protected List<String> executeCommand(CommandLine commandLine, Map<String, String> environment) throws IOException, InterruptedException, ExecutionException, TimeoutException, PostgresPermissionDeniedBugException {
    List<String> outputLines = new ArrayList<>();
    // stderr is merged into stdout so that PostgreSQL error lines reach outputLines and can be
    // checked for the permission-denied case.
    int exitCode = TabProcessRunner.newInstance()
                                   .withCommand(commandLine)
                                   .withEnvironment(environment)
                                   .withRedirectErrorToStdout()
                                   .withLineProcessor(new ListSinkProcessor(outputLines))
                                   .execute(Duration.ofMillis(Integer.MAX_VALUE)); // Effectively no timeout 
    String output = "Command output:"+System.lineSeparator()+String.join(System.lineSeparator(), outputLines);

    if (exitCode != 0) {
      s_logger.warn(output);

      // Only this output pattern yields the retryable PostgresPermissionDeniedBugException; any
      // other failure is a plain RuntimeException.
      if (isPostgresPermissionDeniedBugException(outputLines)) {
        throw new PostgresPermissionDeniedBugException();
      } else {
        throw new RuntimeException(String.format("%s exited with nonzero exit code %d", commandLine.toString(), exitCode));
      }
    }

    s_logger.debug(output);
      
    return outputLines;
  }

  private boolean isPostgresPermissionDeniedBugException(List<String> outputLines) {
    if(outputLines == null || outputLines.isEmpty()) {
      return false;
    }
    
    // matches() requires the whole line to fit, so the line must begin with ERROR. "ERROR:  could
    // not stat file "x": Permission denied" matches, but "pg_dump: ERROR: ..." does not.
    Pattern regex = Pattern.compile("ERROR.+could not stat file.+Permission denied", Pattern.CASE_INSENSITIVE);
    for(String line : outputLines) {
      Matcher matcher = regex.matcher(line);
      if(matcher.matches()) {
        return true;
      }
    }
    
    return false;
  }

  /**
   * Method to get the pg_dump command for creating a backup.
   * 
   * @param backupDir {@link Path} to the directory where the workgroup dump will be written.
   * @return {@link CommandLine} for the pg_dump command.
   */
  private CommandLine getPgDumpCommandLine(Path backupDir) {
    // Custom format with --compress=0 writes an uncompressed dump of the workgroup database to
    // workgroup.pg_dump.
    CommandLine commandLine = m_utils.getPostgresCommandLine(PG_DUMP_COMMAND_NAME).addArgument("--format=custom")
                                                                                   .addArgument("--compress=0")
                                                                                   .addArgument("-f")
                                                                                   .addArgument(backupDir.resolve("workgroup.pg_dump").toString())
                                                                                   // Database to dump.
                                                                                   .addArgument("workgroup");

    return commandLine;
  }
  
  /**
   * Method to get the pg_dumpall command for creating a backup.
   * 
   * @param backupDir {@link Path} to the directory where the globals dump will be written.
   * @return {@link CommandLine} for the pg_dumpall command.
   */
  protected CommandLine getPgDumpAllCommandLine(Path backupDir) {
    // --globals-only writes only cluster-wide objects such as roles to backup.sql; the table data
    // comes from the pg_dump file.
    CommandLine commandLine = m_utils.getPostgresCommandLine(PG_DUMPALL_COMMAND_NAME).addArgument("--globals-only")
                                                                                     .addArgument("-f")
                                                                                     .addArgument(backupDir.resolve("backup.sql").toString());

    return commandLine;
  }

  public long estimatePgsqlBackupSize() throws IOException {
    s_logger.debug("Start - Estimating pgsql backup size");

    // Write the password file to the temp folder
    Path passwordFile = Files.createTempFile(m_serviceEnvironment.getTempDir(), "pgpassfile", null);

    long pgsqlBackupEstimate = m_utils.<Long>withPasswordFile(passwordFile, () -> {
      Map<String, String> environment = m_utils.buildEnvironmentForPostgresClients(passwordFile);
      
      // Only the permission-denied failure is retried, up to 15 times one minute apart, so up to
      // 16 attempts and about 15 minutes of waiting. Other failures propagate at once.
      List<String> stdoutLines = Failsafe.with(new RetryPolicy().retryOn(PostgresPermissionDeniedBugException.class)
                                                                .withDelay(1, TimeUnit.MINUTES)
                                                                .withMaxRetries(15))
                                         .onFailedAttempt(failure -> s_logger.warn("Failed due to [{}].", failure.getClass().getSimpleName()))
                                         .onRetry(failure -> s_logger.warn("Retrying because [{}] is retry-able exception", failure.getClass().getSimpleName()))
                                         .get(() -> executeCommand(getPsqlEstimateSizeCommandLine(), environment));
      long sizeInBytes = parseSizeOutput(stdoutLines);
      return sizeInBytes;
    });
    s_logger.debug("Done - Estimating pgsql backup size. Result = [{}]bytes", pgsqlBackupEstimate);
    
    return pgsqlBackupEstimate;
  }
  
  /**
   * Method to get the psql command to estimate the size of the pgsql backup.
   * 
   * @return {@link CommandLine} psql command.
   */
  private CommandLine getPsqlEstimateSizeCommandLine() {
    // -A, -t and -x together print the result as one "column|value" line, the form parseSizeOutput
    // expects. false keeps commons-exec from quoting the SQL argument.
    return m_utils.getPostgresCommandLine(PG_PSQL_COMMAND_NAME).addArgument("-A") // Unaligned output mode 
                                                                .addArgument("-t") // Print rows-only
                                                                .addArgument("-q") // Runs quietly 
                                                                .addArgument("-x") // Turns on expanded table formatting mode 
                                                                .addArgument("-X") // not reading psqlrc 
                                                                .addArgument("-d").addArgument("workgroup") // psql requires specifying a db 
                                                                .addArgument("-c").addArgument("SELECT pg_database_size(current_database());", false); // sql command to estimate database size
  }
  
  /*
   * @param List<String> expected to be a single line output string "pg_database_size|1234" 
   * @return pgsql database size
   */
  @VisibleForTesting
  long parseSizeOutput(List<String> outputLines) {
    s_logger.debug("Parsing psql size output: {}", outputLines);
    Preconditions.checkNotNull(outputLines);
    Preconditions.checkArgument(outputLines.size() > 0);
    
    // Only the first line is read; any further lines are ignored, and an empty list fails the
    // precondition above.
    String firstLine = outputLines.get(0);
    String[] parts = firstLine.split("\\|"); // '|' is valid delimiter for columns in psql
    // "pg_database_size|1234" splits into ["pg_database_size", "1234"] and yields 1234. Any other
    // number of fields is rejected.
    if (parts.length != 2) {
      throw new IllegalArgumentException(firstLine);
    }
    if (parts[0] == null || !parts[0].equals("pg_database_size")) {
      throw new IllegalArgumentException(parts[0]);
    }

    // A non-numeric value throws NumberFormatException, which is itself an
    // IllegalArgumentException.
    long sizeInBytes = Long.parseLong(parts[1]);
    if (sizeInBytes < 0) {
      throw new IllegalArgumentException(parts[1]);
    }
    return sizeInBytes;
  }
}
