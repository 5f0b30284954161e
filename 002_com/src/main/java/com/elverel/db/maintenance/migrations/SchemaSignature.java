package com.elverel.db.maintenance.migrations;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.sun.jna.Platform;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.cluster.zk.IMasterNodeValue;
import com.elverel.db.maintenance.DatabaseInstance;
import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.db.maintenance.exceptions.SignatureFileNotFoundException;
import com.elverel.dbmigration.signature.SchemaSignatureUtil;
import com.elverel.exec.FixedSizeQueueSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.apache.commons.exec.CommandLine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the repository schema by running a bundled SQL script through psql and comparing its
 * output with a bundled expected signature.
 */
class SchemaSignature {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaSignature.class);

    /**
     * SQL which generates a schema signature.
     */
    private static final String SCHEMA_SIGNATURE_SQL_RES = "/schema_signatures/schema_signature.sql";

    /**
     * The file that contains the signature that SCHEMA_SIGNATURE_SQL_RES should produce when run.
     */
    private static final String SCHEMA_SIGNATURE_FILE_RES = "/schema_signatures/signature_files/schema_signature.txt";

    private static final String CONFIG_KEY_BASE = "databasemaintenance.migrations.";
    private static final String TIMEOUT_CONFIG_KEY = CONFIG_KEY_BASE + "schema_signature_timeout_in_seconds";
    /**
     * Used when TIMEOUT_CONFIG_KEY is absent. A configured value is read as seconds, e.g. 600
     * gives 10 minutes.
     */
    private static final Duration DEFAULT_TIMEOUT = Duration.ofMinutes(5);

    private final IAppConfig m_app;
    private final ServiceEnvironment m_currentServiceEnvironment;
    private final IRunningInstance m_runningInstance;
    private final IMasterNodeRetriever m_masterNodeRetriever;

    /**
     * Create the schema signature utility.
     *
     * @param app the app config
     * @param currentServiceEnvironment contains the base name, installed dir, etc.
     * @param masterNodeRetriever information about all nodes in the cluster
     * @param runningInstance handle to a running database maintenance command (i.e. for repair)
     */
    SchemaSignature(IAppConfig app,
                    ServiceEnvironment currentServiceEnvironment,
                    IMasterNodeRetriever masterNodeRetriever,
                    IRunningInstance runningInstance) {
        m_app = app;
        m_currentServiceEnvironment = currentServiceEnvironment;
        m_masterNodeRetriever = masterNodeRetriever;
        m_runningInstance = runningInstance;
    }

    /**
     * Validate the migrations for this database against those expected by the current build, by calculating
     * the actual schema signature of the tableau database and comparing it to the expected version.
     *
     * Throws a {@link SchemaSignatureMismatchException} if there is a mismatch.
     */
    void validate() {
        // Both resources are copied to temp files because psql -f and signaturesMatch need real
        // file paths, not classpath streams.
        final Path schemaSignatureFile = getResourceFromClasspath(
                SCHEMA_SIGNATURE_FILE_RES,
                "schema_signature",
                ".txt"
        );

        final Path schemaSignatureSQL = getResourceFromClasspath(
                SCHEMA_SIGNATURE_SQL_RES,
                "schema_signature",
                ".sql"
        );

        final Path actualSchemaSignatureFile;
        final boolean signaturesMatch;
        try {
            actualSchemaSignatureFile = getActualSchemaSignature(schemaSignatureSQL);

            signaturesMatch = SchemaSignatureUtil.signaturesMatch(
                    schemaSignatureFile.toFile(),
                    actualSchemaSignatureFile.toFile()
            );
        } catch (Exception exc) {
            // Unchecked exceptions propagate as they are. Checked ones are wrapped.
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        } finally {
            try {
                Files.deleteIfExists(schemaSignatureSQL);
            } catch (IOException ioe) {
                LOGGER.warn("Could not delete temporary file {}", schemaSignatureSQL, ioe);
            }
        }

        if (!signaturesMatch) {
            // Carries both file paths so callers can inspect the expected and actual signatures.
            throw new SchemaSignatureMismatchException(schemaSignatureFile, actualSchemaSignatureFile);
        }
    }

    /**
     * Copies a classpath resource to a new file in the default temp directory. A missing resource
     * and a failed write both raise SignatureFileNotFoundException. Only the IOException message
     * is kept.
     */
    private Path getResourceFromClasspath(String resource, String prefix, String suffix) {
        try (InputStream is = getClass().getResourceAsStream(resource)) {
            if (is == null) {
                throw new SignatureFileNotFoundException(
                        resource,
                        prefix + suffix + " file not found as a resource on the classpath of this jar"
                );
            }
            // suppressing warning for resource leak during call to createTempFile.
            // createTempFile is only used here as a way of getting a temporary file name.
            @SuppressWarnings("resource") Path outPath = Files.createTempFile(prefix, suffix);
            // createTempFile has already created the file, so without REPLACE_EXISTING the copy
            // would throw FileAlreadyExistsException.
            Files.copy(is, outPath, StandardCopyOption.REPLACE_EXISTING);
            return outPath;
        } catch (IOException exc) {
            throw new SignatureFileNotFoundException(
                    resource,
                    prefix + suffix + " file could not be written: " + exc.getMessage()
            );
        }
    }

    /**
     * Validate the migrations for this database against those expected by the current build, by comparing
     * the tableau database's actual schema signature with the expected signature.
     *
     * <p>Returns true if the signatures match, false otherwise.
     */
    boolean isValid() {
        // Only a signature mismatch maps to false. Missing resources, psql failures and timeouts
        // still propagate.
        try {
            validate();
            return true;
        } catch (SchemaSignatureMismatchException ssme) {
            return false;
        } catch (Exception exc) {
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        }
    }

    private Path getActualSchemaSignature(Path schemaSignatureSQL) {
        Path actualSchemaSignature = null;
        try {
            // Created in the service temp directory with no suffix. psql -o writes the query
            // output into it.
            actualSchemaSignature = Files.createTempFile(
                    m_currentServiceEnvironment.getTempDir(),
                    "schemaSignature", ""
            );
            DatabaseInstance databaseInstance = m_runningInstance.getInstance();

            IConfigurationSettings configSettings = databaseInstance.getClusterConfiguration();
            // Host and port come from the current PostgreSQL master, falling back to cluster
            // configuration.
            IMasterNodeValue masterNodeValue = m_masterNodeRetriever.getPgsqlMasterWithConfigFallback(configSettings);
            IBasicRepositoryUserInfo adminUserInfo = databaseInstance.getRepositoryUserInfo(
                    StandardRepositoryUser.ADMIN);

            // The database name is fixed to "workgroup" here. It does not follow any dbName used
            // for migrations.
            CommandLine commandLine = new CommandLine(getPSqlExecutable().toFile())
                    .addArgument("-d")
                    .addArgument("workgroup")
                    .addArgument("-o")
                    .addArgument(actualSchemaSignature.toString())
                    .addArgument("-f")
                    .addArgument(schemaSignatureSQL.toString())
                    .addArgument("-U")
                    .addArgument(adminUserInfo.getLogin())
                    .addArgument("-h")
                    .addArgument(masterNodeValue.getHost())
                    .addArgument("-p")
                    .addArgument(Integer.toString(masterNodeValue.getPort()))
                    // Use a tab as the field separator.
                    .addArgument("-F")
                    .addArgument("${tabSubstitute}", false)
                    // Unalign output - so no column reformatting
                    .addArgument("-A")
                    // quiet mode
                    .addArgument("-q")
                    // Turn off footers
                    .addArgument("--pset=footer");

            // Resolves ${tabSubstitute} to a literal tab for the -F argument. Quoting was disabled
            // for that argument so the tab reaches psql as is.
            commandLine.setSubstitutionMap(ImmutableMap.of("tabSubstitute", "\t"));

            // Pass the password to psql through the PGPASSWORD environment variable.
            ImmutableMap.Builder<String, String> customEnvironment = new ImmutableMap.Builder<String, String>()
                    .put("PGPASSWORD", adminUserInfo.getSecret());

            // Keeps only a bounded number of psql output lines for logging.
            FixedSizeQueueSinkProcessor lineProcessor = new FixedSizeQueueSinkProcessor(150);

            Duration timeout = m_app.getProperty(TIMEOUT_CONFIG_KEY, Long.class)
                    .map(Duration::ofSeconds)
                    .orElse(DEFAULT_TIMEOUT);

            // Runs from the service directory and waits at most the timeout.
            int result = TabProcessRunner.newInstance()
                    .withDirectory(m_currentServiceEnvironment.getServiceDir())
                    .withCommand(commandLine)
                    .withEnvironment(customEnvironment.build())
                    .withLineProcessor(lineProcessor)
                    .execute(timeout);
            // A non-zero exit logs the last retained output lines (at most 150) before failing.
            if (result != 0) {
                LOGGER.error("Failed to calculate actual schema signature. Exit code {}. Output:\n{}", result,
                             lineProcessor);
                throw new RuntimeException("Failed to calculate schema signature.");
            }
            LOGGER.debug("Output from psql:\n{}", lineProcessor);
            return actualSchemaSignature;
        } catch (Exception exc) {
            Throwables.throwIfUnchecked(exc);
            throw new RuntimeException(exc);
        }
    }

    private Path getPSqlExecutable() {
        if (Platform.isWindows()) {
            return m_currentServiceEnvironment.getServiceDir()
                                              .resolve("pgsql")
                                              .resolve("bin")
                                              .resolve("psql.exe");
        }
        // Non-Windows platforms run psql.bin.
        return m_currentServiceEnvironment.getServiceDir()
                                          .resolve("pgsql")
                                          .resolve("bin")
                                          .resolve("psql.bin");
    }

}
