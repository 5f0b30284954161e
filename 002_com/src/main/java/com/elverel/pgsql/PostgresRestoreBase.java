/*
 * Restores a PostgreSQL backup in three phases, begin, commit and rollback, leaving subclasses to
 * decide how the target database is prepared and how the result is committed or undone. begin
 * talks to the databasemaintenance Thrift service on localhost and runs local psql and pg_restore
 * processes, then writes a properties state file under the data directory even when a step fails.
 * commit and rollback reload that file, hand it to the subclass hook and then delete it, so they
 * must be called with the same backup path that begin received. Inside begin the order is fixed:
 * roles and databases, backup.sql, metadata roles, pre-actions, filtered pg_restore, post-actions,
 * migrations, then roles again. Each remote maintenance call is a start/complete pair retried with
 * backoff on IO and transport errors.
 */
package com.elverel.pgsql;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.sun.jna.Platform;
import com.vallalor.core.config.IAppConfig;
import com.elverel.db.maintenance.DatabaseInstance;
import com.elverel.db.maintenance.endpoint.DatabaseMaintenance;
import com.elverel.db.maintenance.endpoint.TFuture;
import com.elverel.db.maintenance.endpoint.TSchemaSignatureMismatchException;
import com.elverel.db.maintenance.endpoint.TSignatureFileNotFoundException;
import com.elverel.exec.ListSinkProcessor;
import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.pgsql.actions.IPostgresRestoreAction;
import com.elverel.pgsql.actions.PostgresRestoreActionFactory;
import com.elverel.pgsql.external.PostgresRole;
import com.elverel.pgsql.filters.IPostgresRestoreTOCFilter;
import com.elverel.pgsql.filters.PostgresRestoreFilterFactory;
import com.elverel.process.SystemProcessFactoryFactory;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.Services;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.service.thrift.TSocketWithRetry;
import com.elverel.tabadmin.certmanager.PgsqlSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.ports.ControlAppPortsHelper;
import com.elverel.tabadmin.restore.RestoreCommandHandler;
import com.elverel.tabadmin.restore.RestoreManifestOnDisk;
import com.elverel.tabadmin.restore.RestoreRequirements;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the PostgreSQL restore handlers; concrete subclasses supply
 * prepareTargetRestoreDatabase, commitImpl and rollbackImpl, and may override the protected steps
 * and tweakPostgresRoleForRestore.
 */
public abstract class PostgresRestoreBase extends RestoreCommandHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(PostgresRestoreBase.class);
    /**
     * Client binary name handed to PgsqlUtils.getPostgresCommandLine both for listing the dump's
     * table of contents and for the actual restore.
     */
    public static final String PG_RESTORE = "pg_restore";
    /**
     * Used as the ports configuration key, as the process image name in PID lookup, and as the
     * service identity name when checking deployment.
     */
    static final String DATABASEMAINTENANCE = "databasemaintenance";
    static final String PGSQL_PACKAGE = "pgsql";
    /**
     * State key holding the database path returned by prepareTargetRestoreDatabase; it is set
     * before any remote work so commitImpl and rollbackImpl can read it after the state is
     * reloaded.
     */
    static final String TEMP_DB_IDENTIFIER = "temp_db_identifier";
    protected final PgsqlUtils m_utils;
    /**
     * Appended to the backup path's last name element; for a backup directory named backup42 the
     * state lives in the data directory as backup42-pgsql_restore_state.properties.
     */
    private static final String STATE_FILE_SUFFIX = "-pgsql_restore_state.properties";

    /**
     * 250 * 1024 * 1024 = 262,144,000 bytes, passed to the restore requirements as extra room on
     * top of the manifest's file sizes.
     */
    private static final long PADDING_BYTES = 250L * 1024L * 1024L; // 250MB


    private final IAppConfig m_app;
    private final RepositoryFlavor m_flavor;
    private final ServiceEnvironment m_environment;
    private final IConfigurationSettings m_settings;
    private final RepositoryUserInfoReader m_userInfoReader;
    private final PostgresRestoreActionFactory m_restoreActionFactory;
    private final PostgresRestoreFilterFactory m_restoreFilterFactory;
    private final int m_databaseMaintenancePort;
    private final String m_postgresHost;
    private final int m_postgresPort;
    private final ObjectMapper m_objectMapper;
    /**
     * Shared by every maintenance-service call; only IOException and TTransportException trigger
     * another attempt, with delays starting at 250 ms and capped at 2000 ms.
     */
    private final RetryPolicy m_retryPolicy = new RetryPolicy()
            .retryOn(ImmutableList.of(IOException.class, TTransportException.class))
            .withBackoff(250, 2000, TimeUnit.MILLISECONDS);

    /**
     * Derives every connection value from configuration: maintenance port from the ports helper,
     * Postgres port from the workgroup settings, host fixed to localhost, and the SSL certificate
     * and sslmode from the same settings.
     */
    public PostgresRestoreBase(IAppConfig app, RepositoryFlavor flavor, RepositoryUserInfoReader userInfoReader,
            ServiceEnvironment env, ObjectMapper objectMapper) {
        m_app = app;
        m_flavor = flavor;
        m_userInfoReader = userInfoReader;
        m_environment = env;
        // Must come first, because the port lookup, the Postgres port, the certificate and the
        // sslmode below all read from these settings.
        m_settings = loadWorkgroupSettings(m_environment);

        TabServiceEnvironment tabServiceEnvironment = TabServiceEnvironment.newEnvironment(m_environment);
        // The helper is closed by try-with-resources; any failure from getPort or from closing is
        // rethrown unchecked, so the handler is never built with an unknown port.
        try(ControlAppPortsHelper portsHelper = new ControlAppPortsHelper(tabServiceEnvironment)) {
            m_databaseMaintenancePort = portsHelper.getPort(m_settings, DATABASEMAINTENANCE, 0, "primary");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        m_postgresPort = DatabaseInstance.getPortForPostgresOnThisHost(m_settings);
        m_postgresHost = "localhost";
        File certificate = new PgsqlSecurityHelper(m_environment.getConfigDir(), m_settings).getSslCertificate();
        IBasicRepositoryUserInfo adminUser = m_userInfoReader.getUserInfoForFlavor(StandardRepositoryUser.ADMIN, flavor);
        // Runs client tools from the pgsql/bin folder of the service directory as the flavor's
        // admin user; the same instance is shared with the action factory so all steps use one
        // connection setup.
        m_utils = new PgsqlUtils(m_postgresHost, m_postgresPort, adminUser, m_environment.getServiceDir().resolve(PGSQL_PACKAGE).resolve("bin"), m_environment.getTempDir(), certificate, m_settings.getString("pgsql.ssl.sslmode"));
        m_objectMapper = objectMapper;
        m_restoreActionFactory = new PostgresRestoreActionFactory(m_app, m_userInfoReader, m_utils);
        m_restoreFilterFactory = new PostgresRestoreFilterFactory();
    }

    // Takes the maintenance port, postgres host/port and SSL settings explicitly instead of
    // reading them from the configuration
    public PostgresRestoreBase(IAppConfig app, RepositoryFlavor flavor, RepositoryUserInfoReader userInfoReader,
            ServiceEnvironment env, ObjectMapper objectMapper, int dbMaintenancePort, String postgresHost,
            int postgresPort, File sslCertificate, String sslmode) {
        m_app = app;
        m_environment = env;
        m_flavor = flavor;
        m_userInfoReader = userInfoReader;
        // Workgroup settings are still loaded here so getSettings works the same way for both
        // constructors.
        m_settings = loadWorkgroupSettings(m_environment);

        // Ports must lie in 1..65535; a value such as 0 or 70000 raises IllegalArgumentException
        // before PgsqlUtils is created.
        Preconditions.checkArgument(0 < dbMaintenancePort && dbMaintenancePort <= 65535,
                "dbMaintenancePort " + dbMaintenancePort + " is not a valid port number");
        m_databaseMaintenancePort = dbMaintenancePort;

        Preconditions.checkArgument(0 < postgresPort && postgresPort <= 65535,
                "postgresPort " + postgresPort + " is not a valid port number");
        m_postgresPort = postgresPort;
        m_postgresHost = postgresHost;
        m_utils = new PgsqlUtils(m_postgresHost, m_postgresPort, userInfoReader.getUserInfoForFlavor(StandardRepositoryUser.ADMIN, flavor), m_environment.getServiceDir().resolve(PGSQL_PACKAGE).resolve("bin"), m_environment.getTempDir(), sslCertificate, sslmode);
        m_objectMapper = objectMapper;
        m_restoreActionFactory = new PostgresRestoreActionFactory(m_app, m_userInfoReader, m_utils);
        m_restoreFilterFactory = new PostgresRestoreFilterFactory();
    }

    protected IAppConfig getAppConfig() {
        return m_app;
    }

    public RepositoryFlavor getFlavor() {
        return m_flavor;
    }

    @VisibleForTesting
    public IBasicRepositoryUserInfo getUserInfo(IRepositoryUser user) {
        return m_userInfoReader.getUserInfoForFlavor(user, getFlavor());
    }

    public IRepositoryUserInfo getExtendedUserInfo(IRepositoryUser user) {
        return m_userInfoReader.getUserInfo(user);
    }

    @Override
    public final void begin(Path backupPath) {
        Properties state = new Properties();
        try {
            beginImpl(state, backupPath);
        } finally {
            saveState(backupPath, state);
        }
    }

    @Override
    public final void commit(Path backupPath) {
        Properties state = loadState(backupPath);
        try {
            commitImpl(state, backupPath);
        } finally {
            deleteState(backupPath);
        }
    }

    @Override
    public final void rollback(Path backupPath) {
        Properties state = loadState(backupPath);
        try {
            rollbackImpl(state, backupPath);
        } finally {
            deleteState(backupPath);
        }
    }

    @Override
    public RestoreRequirements determineRequired(Path manifestPath) {
        try {
            return RestoreManifestOnDisk.toRestoreRequirements(manifestPath,
                    file -> file.equals("workgroup.pg_dump") ||
                            file.equals("backup.sql") ||
                            file.equals("pg_backup_metadata.json"),
                    RestoreRequirements.withInflatedFileSize(file -> file.equals("workgroup.pg_dump"), 3.0f),
                    PADDING_BYTES);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected PgsqlUtils getPgsqlUtils() {
        return m_utils;
    }

    protected ServiceEnvironment getServiceEnvironment() {
        return m_environment;
    }

    protected int getPostgresPort() {
        return m_postgresPort;
    }

    protected IConfigurationSettings getSettings() {
        return m_settings;
    }

    /**
     * Reads workgroup.yml from the service's config directory through CryptoWorkgroupFile; an
     * IOException, such as a missing file, surfaces as a RuntimeException.
     */
    public static IConfigurationSettings loadWorkgroupSettings(ServiceEnvironment env) {
        Path workgroupYml = env.getConfigDir().resolve("workgroup.yml");
        try {
            return CryptoWorkgroupFile.load(workgroupYml);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Performs the whole restore through one maintenance-service connection; the returned dbpath
     * is discarded by withDatabaseClient's caller, and the path reaches commit and rollback only
     * through the state.
     */
    void beginImpl(Properties state, Path backupPath) {
        LOGGER.info("Beginning pgsql restore from backup directory {}", backupPath);
        // Fails fast with IllegalStateException before any connection is opened if the maintenance
        // service directory is absent.
        validateDatabaseMaintenanceDeployed();
        // Read before connecting; a backup without a metadata file yields a default
        // PgsqlBackupMetadata, so role creation and the action and filter factories still receive
        // an object.
        final PgsqlBackupMetadata backupMetadata = loadBackupMetadata(backupPath);
        withDatabaseClient(client -> {
            try {
                // Holds the TFuture returned by each start call so the following complete call, a
                // separate lambda, can reach it.
                AtomicReference<TFuture> futureRef = new AtomicReference<>();

                // Call abstract method to implement appropriate behavior to prepare target
                // database to receive restored data
                String dbpath = prepareTargetRestoreDatabase(client, state, backupMetadata, backupPath);

                // Create roles and databases; this is done again after the restore
                LOGGER.info("Creating roles and databases at {}", dbpath);
                state.setProperty(TEMP_DB_IDENTIFIER, dbpath);

                // The start call returns a future and the complete call waits on it with a
                // Long.MAX_VALUE timeout; each half is retried on its own, so a transport error
                // while waiting does not restart the operation.
                futureRef.set(Failsafe.with(m_retryPolicy).get(() -> client.createRolesAndDatabases(dbpath)));
                Failsafe.with(m_retryPolicy).run(() -> client.completeCreateRolesAndDatabases(futureRef.get(), Long.MAX_VALUE));

                // Created in the service temp directory; every psql, pg_restore and SQL command
                // below runs inside withPasswordFile and receives this path.
                Path passwordFile = Files.createTempFile(m_environment.getTempDir(), "pgpassfile", null);
                m_utils.withPasswordFile(passwordFile, () -> {
                    // Call psql on backup.sql
                    runPsqlRestoreScript(state, backupPath, passwordFile);

                    // Runs after backup.sql and before pg_restore, so roles named in the metadata
                    // exist before the dump's objects and grants refer to them.
                    createMetadataRoles(state, backupMetadata, passwordFile);

                    // Run pg_restore on the binary dump, surrounded by the pre- and post-restore actions
                    prePgRestore(state, backupMetadata, passwordFile);
                    // Placed between the pre- and post-restore actions; both action lists depend
                    // on the flavor and the backup metadata.
                    runPgRestore(backupPath, passwordFile, backupMetadata);
                    postPgRestore(state, backupMetadata, passwordFile);

                    LOGGER.info("Applying migrations at {}", dbpath);
                    // Runs while the password file is still in scope, after the data has been
                    // restored.
                    applyMigrations(state, client, dbpath, passwordFile);
                    return null;
                });

                // One last call to createRolesAndDatabases
                LOGGER.info("Updating roles again at {}", dbpath);

                futureRef.set(Failsafe.with(m_retryPolicy).get(() -> client.createRolesAndDatabases(dbpath)));
                Failsafe.with(m_retryPolicy).run(() -> client.completeCreateRolesAndDatabases(futureRef.get(), Long.MAX_VALUE));

                return dbpath;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    @VisibleForTesting
    protected void applyMigrations(Properties state, DatabaseMaintenance.Client client, String dbpath, Path passwordFile) throws Exception {
        try {
            AtomicReference<TFuture> futureRef = new AtomicReference<>();
            futureRef.set(Failsafe.with(m_retryPolicy).get(() -> client.applyMigrations(dbpath)));
            Failsafe.with(m_retryPolicy).run(() -> client.completeApplyMigrations(futureRef.get(), Long.MAX_VALUE));
        } catch (FailsafeException fe) {
            // A missing signature file is tolerated during restore
            Optional<TSignatureFileNotFoundException> sfnfe = Throwables.getCausalChain(fe).stream()
                    .filter(e -> e instanceof TSignatureFileNotFoundException)
                    .map(e -> (TSignatureFileNotFoundException) e).findFirst();
            // A missing signature file takes precedence: if both exception types appear in the
            // chain, only this warning is logged.
            if (sfnfe.isPresent()) {
                LOGGER.warn("Signature file {} could not be found. Ignoring for restore.", sfnfe.get().getFilename());
            } else {
                Optional<TSchemaSignatureMismatchException> ssme = Throwables.getCausalChain(fe).stream()
                        .filter(e -> e instanceof TSchemaSignatureMismatchException)
                        .map(e -> (TSchemaSignatureMismatchException) e).findFirst();

                if (ssme.isPresent()) {
                    // A schema signature mismatch is only logged
                    LOGGER.warn("Actual schema signature ({}) does not match expected schema signature of running " +
                            "database instance ({})", ssme.get().getActual(), ssme.get().getExpected());
                } else {
                    // Anything else is passed along as the failsafe exception.
                    throw fe;
                }
            }
        }
    }

    /**
     * Must make the target ready and return the path given to createRolesAndDatabases and
     * applyMigrations; it may add its own entries to state for commit or rollback.
     */
    protected abstract String prepareTargetRestoreDatabase(DatabaseMaintenance.Client client, Properties state, PgsqlBackupMetadata backupMetadata, Path backupPath);

    @VisibleForTesting
    PgsqlBackupMetadata loadBackupMetadata(Path backupPath) {
        if (ZipUtils.contains(backupPath, Paths.get("pg_backup_metadata.json"))) {
            return ZipUtils.withFileFromBackup(backupPath, Paths.get("pg_backup_metadata.json"), metaDataFile -> {
                LOGGER.info("Reading backup metadata {} from {}", metaDataFile, backupPath);
                try {
                    return m_objectMapper.readValue(metaDataFile.toFile(), PgsqlBackupMetadata.class);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } else {
            return new PgsqlBackupMetadata();
        }
    }

    /**
     * Runs each action in the order returned by the factory for this flavor and metadata; an
     * exception from one action stops the rest and fails begin.
     */
    protected void prePgRestore(Properties state, PgsqlBackupMetadata backupMetadata, Path passwordFile) {
        LOGGER.info("Performing pre-restore actions");
        for (IPostgresRestoreAction action : m_restoreActionFactory.getPreRestoreAction(getFlavor(), backupMetadata)) {
            action.performAction(state, passwordFile);
        }
    }

    /**
     * Same pattern as prePgRestore, using the post-restore list; runs only after pg_restore has
     * exited with code 0.
     */
    protected void postPgRestore(Properties state, PgsqlBackupMetadata backupMetadata, Path passwordFile) {
        LOGGER.info("Performing post-restore actions");
        for (IPostgresRestoreAction action : m_restoreActionFactory.getPostRestoreActions(getFlavor(), backupMetadata)) {
            action.performAction(state, passwordFile);
        }
    }

    /**
     * Example: metadata roles a (member of b and c) and b, with b and postgres existing; only a is
     * created, valid grant targets are {a, b, postgres}, and the commands become CREATE ROLE "a"
     * ... then GRANT "b" TO "a", with c dropped.
     */
    protected void createMetadataRoles(Properties state, PgsqlBackupMetadata backupMetadata, Path passwordFile) {
        // Creates the roles listed in the backup metadata that do not exist yet, then grants their memberships
        Set<PostgresRole> metadataRoles = backupMetadata.getPostgresRoles();
        // Only logs; the flow continues and builds no commands from an empty set.
        if (metadataRoles.isEmpty()) {
            LOGGER.info("No roles in backup metadata file");
        }
        LOGGER.info("Attempting to create users from metadata");

        // Queried through the password file, so this must run inside the password-file scope set
        // up in beginImpl.
        Set<String> existingRolenames = Sets.newHashSet(m_utils.getExistingRolenames(passwordFile));

        // Just the ones we are going to try and create; roles that already exist are not created again
        Set<PostgresRole> postgresRolesToCreate = metadataRoles.stream()
                .filter(postgresRole -> !existingRolenames.contains(postgresRole.getRolename()))
                .collect(Collectors.toSet());
        Set<String> rolesToCreate = postgresRolesToCreate.stream().map(postgresRole -> postgresRole.getRolename()).collect(Collectors.toSet());
        LOGGER.info("Attempting to create these specific users: {}", String.join(",", rolesToCreate));

        // Memberships may only be granted in roles that are created here or already exist
        Set<String> validRolesToGrant = new HashSet<>(rolesToCreate);
        // Names outside this set, such as a membership in a role missing on the server and absent
        // from the backup, are silently skipped by grantRolesStatement.
        validRolesToGrant.addAll(existingRolenames);

        Stream<String> createRoleCommands = postgresRolesToCreate.stream().map(postgresRole -> this.createRoleStatement(postgresRole));
        // Grants are built for every metadata role, including ones that already existed, not only
        // for those created here.
        Stream<String> grantRolesCommands = metadataRoles.stream().map(postgresRole -> this.grantRolesStatement(postgresRole, validRolesToGrant));
        // Concatenate the streams so we get the creates then the grants, then run them all at once
        List<String> allCommandsInOrder = Stream.concat(createRoleCommands, grantRolesCommands).filter(s -> !Strings.isNullOrEmpty(s)).collect(Collectors.toList());
        m_utils.executeSqlCommandList(allCommandsInOrder, true, passwordFile);
    }

    /**
     * Returns null when none of the role's memberships are grantable; otherwise a single
     * statement, e.g. GRANT "b", "c" TO "a", whose name order follows the set and is not fixed.
     */
    String grantRolesStatement(PostgresRole role, Set<String> validRolesToGrant) {
        // Role can be memberof a role if we just created it or it already existed
        Set<String> quotedMemberOf = role.getMemberof().stream()
                .filter(s -> validRolesToGrant.contains(s))
                .map(s -> quoteIdentifier(s)).collect(Collectors.toSet());

        if (quotedMemberOf.isEmpty()) {
            return null;
        }

        return String.format("GRANT %s TO %s", String.join(", ", quotedMemberOf), quoteIdentifier(role.getRolename()));
    }

    String createRoleStatement(PostgresRole role) {
        // The tweak hook receives role.dup() rather than the metadata's own object, and the
        // statement is built from what the hook returns.
        role = tweakPostgresRoleForRestore(role.dup());
        List<String> cmdParts = new ArrayList<>();
        cmdParts.add(String.format("CREATE ROLE %s WITH", quoteIdentifier(role.getRolename())));
        // SUPERUSER and BYPASSRLS are only added when true; when false the keyword is simply
        // omitted.
        if (role.isSuperuser()) {
            cmdParts.add("SUPERUSER");
        }
        cmdParts.add(role.isCreatedb() ? "CREATEDB" : "NOCREATEDB");
        cmdParts.add(role.isCreaterole() ? "CREATEROLE" : "NOCREATEROLE");
        cmdParts.add(role.isInherit() ? "INHERIT" : "NOINHERIT");
        // Every created role is NOLOGIN whatever the metadata says.
        cmdParts.add("NOLOGIN");
        cmdParts.add(role.isReplication() ? "REPLICATION" : "NOREPLICATION");
        if (role.isBypassrls()) {
            cmdParts.add("BYPASSRLS");
        }
        // A limit of -1 or less adds no clause; e.g. createdb true, inherit true and limit 5 give
        // CREATE ROLE "app" WITH CREATEDB NOCREATEROLE INHERIT NOLOGIN NOREPLICATION CONNECTION
        // LIMIT 5.
        if (role.getConnlimit() > -1) {
            cmdParts.add(String.format("CONNECTION LIMIT %d", role.getConnlimit()));
        }

        return String.join(" ", cmdParts);
    }

    // Double-quotes an SQL identifier, doubling any embedded double quotes
    private static String quoteIdentifier(String name) {
        // Example: my"role becomes "my""role"; String.valueOf makes a null name the quoted
        // identifier "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Hook for subclasses to adjust a role before its CREATE statement is built; the default
     * returns it unchanged.
     */
    protected PostgresRole tweakPostgresRoleForRestore(PostgresRole role) {
        return role;
    }

    /**
     * Receives the state as begin stored it; the state file is removed after this returns or
     * throws.
     */
    protected abstract void commitImpl(Properties state, Path backupPath);

    protected abstract void rollbackImpl(Properties state, Path backupPath);

    /**
     * Writes the properties as UTF-8 to the state file, replacing any earlier file for the same
     * backup name; an IOException becomes a RuntimeException.
     */
    void saveState(Path backupPath, Properties state) {
        try (Writer out = new FileWriterWithEncoding(getStateFileName(backupPath).toFile(), StandardCharsets.UTF_8)) {
            state.store(out, null);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private Properties loadState(Path backupPath) {
        // A missing state file raises NoSuchFileException from Files.newInputStream, surfaced as a
        // RuntimeException.
        try (Reader in = new InputStreamReader(Files.newInputStream(getStateFileName(backupPath)), StandardCharsets.UTF_8)) {
            Properties state = new Properties();
            state.load(in);
            return state;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private void deleteState(Path backupPath) {
        // Quiet, so a missing file or a failed delete raises nothing.
        FileUtils.deleteQuietly(getStateFileName(backupPath).toFile());
    }

    private Path getStateFileName(Path backupPath) {
        // Only the backup path's last element is used, so two backups with the same directory name
        // in different parents map to the same state file.
        return m_environment.getDataDir().resolve(backupPath.getFileName() + STATE_FILE_SUFFIX);
    }

    protected void runPsqlRestoreScript(Properties state, Path backupPath, Path passwordFile) throws Exception {
        // Extracts backup.sql from the backup and runs it; unlike the binary dump, there is no
        // presence check before extraction.
        ZipUtils.withFileFromBackup2(backupPath, Paths.get("backup.sql"), backupSql -> {
            LOGGER.info("Restoring postgres SQL file {} from {}", backupSql, backupPath);
            runExtractedRestoreScript(state, backupSql, passwordFile);
        });
    }

    protected void runExtractedRestoreScript(Properties state, Path backupSql, Path passwordFile) throws Exception {
        LOGGER.debug("Restoring extracted SQL file {}", backupSql);
        // psql's query output goes to sql.log in the log directory, while its messages go to the
        // logger through the line processor.
        Path logFile = m_environment.getLogDir().resolve("sql.log");
        TabProcessRunner runner = getPsqlProcessRunner(passwordFile, backupSql, logFile);
        // The timeout of Integer.MAX_VALUE milliseconds is 2,147,483,647 ms, about 24.8 days; a
        // non-zero exit code fails begin.
        int ret = runner.execute(Duration.ofMillis(Integer.MAX_VALUE));
        LOGGER.debug("psql exited with code {}", ret);
        if (ret != 0) {
            throw new RuntimeException("Running psql script " + backupSql + " exited with code " + ret);
        }
    }

    private TabProcessRunner getPsqlProcessRunner(Path passwordFile, Path backupSql, Path logFile) {
        ProcessBuilder processBuilder = new ProcessBuilder();
        // Standard error is merged into standard output and each line is logged with the PSQL>
        // prefix; the environment comes from the password file.
        TabProcessRunner runner = TabProcessRunner.newInstance(processBuilder)
                .withCommand(getPsqlCommand(backupSql, logFile))
                .withEnvironment(m_utils.buildEnvironmentForPostgresClients(passwordFile))
                .withRedirectErrorToStdout()
                .withLineProcessor(new LoggerSinkProcessor(LOGGER, "PSQL> "));
        return runner;
    }

    private CommandLine getPsqlCommand(Path backupSql, Path logFile) {
        // Windows runs psql, other platforms psql.bin; -X skips the startup file, -q keeps psql
        // quiet, -o and -f name the output log and script, and the final argument connects to the
        // postgres database.
        return m_utils.getPostgresCommandLine(Platform.isWindows() ? "psql" : "psql.bin")
                .addArgument("-X")
                .addArgument("-q")
                .addArgument("-o")
                .addArgument(logFile.toString())
                .addArgument("-f")
                .addArgument(backupSql.toString())
                .addArgument("-P")
                // Set the pager program for query results. This is equivalent to:
                // \pset pager off
                .addArgument("pager=off")
                .addArgument("postgres");
    }

    private void runPgRestore(Path backupPath, Path passwordFile, PgsqlBackupMetadata backupMetadata) throws Exception {
        // Without a binary dump the step is skipped with a warning and the restore continues with
        // only what backup.sql created.
        if (ZipUtils.contains(backupPath, Paths.get("workgroup.pg_dump"))) {
            ZipUtils.withFileFromBackup2(backupPath, Paths.get("workgroup.pg_dump"), binaryDumpFile -> {
                LOGGER.info("Restoring binary postgres dump file {}.", binaryDumpFile);
                File logFile = m_environment.getLogDir().resolve("pg_restore.log").toFile();
                // Starts as null so the finally block can tell whether the table-of-contents file
                // was ever created; it is deleted whether pg_restore succeeds or fails.
                Path tableOfContents = null;
                try {
                    tableOfContents = generateRestoreTableOfContents(binaryDumpFile, passwordFile, backupMetadata);
                    runPgRestoreInternal(passwordFile, tableOfContents, binaryDumpFile, logFile);
                } finally {
                    if (null != tableOfContents) {
                        FileUtils.deleteQuietly(tableOfContents.toFile());
                    }
                }
            });
        } else {
            LOGGER.warn("Binary postgres dump file {} does not exist in {}. Skipping.", "workgroup.pg_dump", backupPath);
        }
    }

    /**
     * Unlike psql, pg_restore output is redirected to the pg_restore.log file rather than to the
     * logger; a non-zero exit fails begin.
     */
    protected void runPgRestoreInternal(Path passwordFile, Path tableOfContents, Path binaryDumpFile, File logFile) throws Exception {
        TabProcessRunner runner = TabProcessRunner.newInstance()
                .withCommand(getPgRestoreCommand(binaryDumpFile, tableOfContents))
                .withEnvironment(m_utils.buildEnvironmentForPostgresClients(passwordFile))
                .withRedirectErrorToStdout()
                .withRedirectOutput(logFile);
        int ret = runner.execute(Duration.ofMillis(Integer.MAX_VALUE));
        LOGGER.debug("pg_restore exited with code {}", ret);
        if (ret != 0) {
            throw new RuntimeException("Running pg_restore on " + binaryDumpFile + " exited with code " + ret);
        }
    }

    /**
     * Runs pg_restore -l and collects each output line, including merged standard error, into a
     * list, filters it, and writes the result to a restore_toc*.list temp file that the caller
     * must delete.
     */
    protected Path generateRestoreTableOfContents(Path binaryDumpFile, Path passwordFile, PgsqlBackupMetadata backupMetadata) throws Exception {
        List<String> output = new ArrayList<>();
        ListSinkProcessor sinkProcessor = new ListSinkProcessor(output);

        // pg_restore -l lists the table of contents of the dump, which is then filtered
        CommandLine cmdLine = getPgsqlUtils().getPostgresCommandLine(PG_RESTORE)
                .addArgument("-l")
                .addArgument(binaryDumpFile.toString());

        TabProcessRunner runner = TabProcessRunner.newInstance()
                .withCommand(cmdLine)
                .withEnvironment(m_utils.buildEnvironmentForPostgresClients(passwordFile))
                .withRedirectErrorToStdout()
                .withLineProcessor(sinkProcessor);

        int ret = runner.execute(Duration.ofMillis(Integer.MAX_VALUE));
        LOGGER.info("Dumping {} TOC with pg_restore exited with code {}", binaryDumpFile, ret);
        if (ret != 0) {
            throw new RuntimeException("Dumping TOC with pg_restore on " + binaryDumpFile + " exited with code " + ret);
        }

        Stream<String> filteredTOC = filterTableOfContents(output.stream(), backupMetadata);
        Path tocFilePath = Files.createTempFile(getServiceEnvironment().getTempDir(), "restore_toc", ".list");

        try {
            // The cast lets Files.write consume the lazy filtered stream directly;
            // TRUNCATE_EXISTING without CREATE works because createTempFile has already made the
            // file.
            Files.write(tocFilePath, (Iterable<String>) filteredTOC::iterator, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception e) {
            // On a failed write the temp file is removed here, because the caller never receives
            // its path.
            FileUtils.deleteQuietly(tocFilePath.toFile());
            throw e;
        }

        return tocFilePath;
    }

    /**
     * Each filter wraps the stream from the previous one, so filters apply in factory order and
     * nothing runs until the stream is written; with no filters the listing is returned unchanged.
     */
    protected Stream<String> filterTableOfContents(Stream<String> output, PgsqlBackupMetadata backupMetadata) {
        List<IPostgresRestoreTOCFilter> filters = m_restoreFilterFactory.getRestoreTOCFilters(getFlavor(), backupMetadata);
        LOGGER.info("Filtering TOC");
        for (IPostgresRestoreTOCFilter filter : filters) {
            output = filter.filterTOC(output);
        }
        return output;
    }

    protected CommandLine getPgRestoreCommand(Path binaryDumpFile, Path tableOfContents) {
        // Restores into the workgroup database, and -L limits the restore to the entries in the
        // filtered list, in that list's order.
        CommandLine commandLine = m_utils.getPostgresCommandLine(PG_RESTORE)
                .addArgument("-d")
                .addArgument("workgroup")
                .addArgument("-L")
                .addArgument(tableOfContents.toString());

        return commandLine.addArgument(binaryDumpFile.toString());
    }

    <R> R withDatabaseClient(Function<DatabaseMaintenance.Client, R> action) {
        // Opens a socket transport to the maintenance port on localhost, hands a binary-protocol
        // client to action, and closes the transport when action returns or throws.
        LOGGER.info("Connecting to {} service at {}:{}", DATABASEMAINTENANCE, "localhost", m_databaseMaintenancePort);

        TSocketWithRetry transport;
        try {
            transport = new TSocketWithRetry("localhost", m_databaseMaintenancePort);
            transport.open();
        } catch (TTransportException ex) {
            // The message adds a PID diagnosis, e.g. Failed to open connection to
            // databasemaintenance service at localhost:1234. The service is not running. Also
            // check the service logs...
            StringBuilder message = new StringBuilder("Failed to open connection to " + DATABASEMAINTENANCE + " service at " + "localhost" + ":" + m_databaseMaintenancePort + ". ");
            List<Integer> databasemaintenancePIDs = findDatabaseMaintenancePIDs();
            message.append(getDatabaseMaintenanceErrorFragment(databasemaintenancePIDs));
            message.append(". Also check the service logs to see if the port number is correct.");
            throw new RuntimeException(message.toString(), ex);
        }

        LOGGER.debug("Connected to {} service at {}:{}", DATABASEMAINTENANCE, "localhost", m_databaseMaintenancePort);

        try {
            DatabaseMaintenance.Client client = new DatabaseMaintenance.Client(new TBinaryProtocol(transport));

            return action.apply(client);
        } finally {
            if (transport != null) {
                transport.close();
            }
        }

    }

    /**
     * The image name adds the platform's executable extension to the service name; any lookup
     * error is logged and reported as null, which the caller treats as unknown.
     */
    private List<Integer> findDatabaseMaintenancePIDs() {
        String imageName = DATABASEMAINTENANCE + Services.getExecutableFileExtension();

        try {
            return SystemProcessFactoryFactory.newInstance().retrieveProcessIdsByName(imageName);
        } catch (Exception ex) {
            LOGGER.warn("Tried to list pids for " + DATABASEMAINTENANCE + ", but got an error.  Message: {}", ex.getMessage());
            return null;
        }
    }

    /**
     * Three outcomes: null means the lookup failed, an empty list means not running, otherwise the
     * list of PIDs is printed.
     */
    private String getDatabaseMaintenanceErrorFragment(List<Integer> pids) {
        if (pids == null) {
            return "Unable to determine if the service is running";
        } else {
            if (pids.isEmpty()) {
                return "The service is not running";
            } else {
                return "The service is running as PID " + pids;
            }
        }
    }

    /**
     * Validates that the requested version of the databasemaintenance service has indeed been deployed to disk.
     */
    void validateDatabaseMaintenanceDeployed() {
        // The expected directory sits beside this service's own directory, named from a
        // ServiceIdentity with the current environment version and 0; checkState throws
        // IllegalStateException when it is missing.
        ServiceIdentity dbmaintenance = new ServiceIdentity(DATABASEMAINTENANCE, m_environment.getVersion(), 0);
        Path dbmaintenanceServiceDir = m_environment.getServiceDir().resolveSibling(dbmaintenance.toString());
        Preconditions.checkState(Files.exists(dbmaintenanceServiceDir), "Tabadminagent should have already deployed the " + DATABASEMAINTENANCE + " service to " + dbmaintenanceServiceDir);
    }

}
