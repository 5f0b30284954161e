package com.elverel.pgsql;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.sun.jna.Platform;
import com.elverel.exec.ListSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.service.Services;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for Postgres, such as running the supporting command-line
 * programs like psql against a given host and port.
 */
public class PgsqlUtils {
    /**
     * Same value as the database name that the executeSqlFile and executeSqlStatement overloads
     * without a dbName connect to.
     */
    public static final String POSTGRES = "postgres";

    /**
     * The name of the workgroup database in the repository.
     */
    public static final String WORKGROUP = "workgroup";

    /**
     * Path to the pgpass file.
     *
     * This is used by Postgres utility command-line programs.
     */
    public static final String PGPASSFILE = "PGPASSFILE";

    /**
     * Password for connecting to the Postgres database.
     *
     * This is used by Postgres utility command-line programs.
     */
    public static final String PGPASSWORD = "PGPASSWORD";

    /**
     * Username for connecting to the Postgres database.
     *
     * This is used by Postgres utility command-line programs.
     */
    public static final String PGUSER = "PGUSER";

    /**
     * Whether to use SSL to connect to Postgres.
     *
     * This is used by Postgres utility command-line programs. Values could be
     * 'disable' (don't use SSL), 'allow' (try with no SSL, then with SSL),
     * 'require' (use SSL), 'verify-ca' (use SSL and verify the server
     * certificate), or 'verify-full' (use SSL and verify that the server
     * certificate matches the hostname).
     */
    public static final String PGSSLMODE = "PGSSLMODE";

    /**
     * If 'verify-ca' or 'verify-full' for SSL, a path to a root CA
     * certificate bundle to verify the server certificate.
     *
     * This is used by Postgres utility command-line programs.
     */
    public static final String PGSSLROOTCERT = "PGSSLROOTCERT";

    // Backup-related Constants
    public static final String BACKUP_SQL = "backup.sql";
    public static final String WORKGROUP_PG_DUMP = "workgroup.pg_dump";
    public static final String BACKUP_METADATA_FILE =
        "pg_backup_metadata.json";

    private static final Logger LOGGER =
        LoggerFactory.getLogger(PgsqlUtils.class);

    /**
     * Host, port and login feed both the password file line and the -h, -p and -U arguments, so
     * both always name the same server and user.
     */
    private final String m_postgresHost;
    private final int m_postgresPort;
    private final IBasicRepositoryUserInfo m_userInfo;
    private final Path m_pgsqlBinDir;
    private final Path m_tmpDir;
    /**
     * A null certificate means no SSL variables are set at all, and m_sslmode is then never read.
     */
    private final File m_sslCertificate;
    private final String m_sslmode;

    /**
     * Create Postgres utilities for the given host and port.
     *
     * @param postgresHost the host to connect to (e.g., localhost or IP)
     * @param postgresPort the port to connect to
     * @param userInfo the user's information
     * @param pgsqlBinDir the Postgres bin directory
     * @param tmpDir directory to write temporary files in (sql files,
     *               password files, etc)
     * @param sslCertificate Postgres SSL certificate or null if no SSL is to
     *                       be used
     * @param sslmode one of 'disable' (don't use SSL), 'allow' (try with no
     *                SSL, then with SSL), 'require' (require SSL, no
     *                verification), 'verify-ca' (require SSL, verify CA),
     *                'verify-full' (require SSL, verify CA and hostname).
     *                This should be null if no SSL is to be used
     */
    public PgsqlUtils(String postgresHost, int postgresPort,
                      IBasicRepositoryUserInfo userInfo, Path pgsqlBinDir,
                      Path tmpDir, File sslCertificate, String sslmode) {
        m_postgresHost = postgresHost;
        m_postgresPort = postgresPort;
        m_userInfo = userInfo;
        m_pgsqlBinDir = pgsqlBinDir;
        m_tmpDir = tmpDir;
        m_sslCertificate = sslCertificate;
        m_sslmode = sslmode;
    }

    /**
     * Write the Postgres password file with read/write permissions only
     * by the current user.
     *
     * @param passwordFile the file path to write the password file at
     * @throws IOException when file access fails
     */
    private void writePasswordFile(Path passwordFile) throws IOException {
        // Write password file with current host, port, and user
        List<String> lines = Arrays.asList(
            String.format("%s:%s:*:%s:%s",
                m_postgresHost,
                m_postgresPort,
                escapePgpassField(m_userInfo.getLogin()),
                escapePgpassField(m_userInfo.getSecret())));
        // One pgpass line of the form host:port:database:user:password. The "*" database matches
        // any database, so the one file serves postgres, workgroup and the others. For localhost,
        // port 5432 and login admin this gives "localhost:5432:*:admin:" followed by the escaped
        // secret.
        // Files.write creates the file or truncates an existing one.
        Files.write(passwordFile, lines);

        // Restrict the file to the current user on non-Windows platforms
        if (!Platform.isWindows()) {
            // On non-Windows platforms, libpq ignores a password file that group or others can
            // read, so psql needs these permissions to use it.
            Files.setPosixFilePermissions(passwordFile,
                PosixFilePermissions.fromString("rw-------"));
        }

        // Only the path is logged, never the file's contents.
        LOGGER.debug("Password file written to: " + passwordFile);
    }

    // Escapes backslashes and colons as the pgpass format requires
    private static String escapePgpassField(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace(":", "\\:");
    }

    // Wraps a block of code, in prep by creating a password file
    // and cleaning up the file afterwards
    public <R> R withPasswordFile(Path passwordFile, Callable<R> action) {
        // The finally block deletes the file whether writing it, the action or nothing failed. Any
        // exception, checked or not, reaches the caller wrapped in a RuntimeException. Anything
        // that reads the file must run inside the action.
        try {
            writePasswordFile(passwordFile);
            return action.call();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            FileUtils.deleteQuietly(passwordFile.toFile());
        }
    }

    /**
     * Appends the platform's executable extension unless the name already ends with it. If the
     * extension is ".exe", "psql" becomes "psql.exe" and "psql.exe" stays unchanged. An empty
     * extension leaves every name unchanged, because endsWith("") is true.
     */
    @VisibleForTesting
    String resolveCommandBinary(String commandName) {
        String fileExtension = Services.getExecutableFileExtension();

        if (!commandName.endsWith(fileExtension)) {
            commandName = commandName + fileExtension;
        }

        return commandName;
    }

    /**
     * Returns a list of the existing roles in postgres.
     */
    public List<String> getExistingRolenames(Path passwordFile) {
        // Because of -t and -A, each returned line is one role name.
        String sql = "select rolname from pg_roles";
        return executeSqlStatement(sql, true, passwordFile);
    }

    /**
     * Drops the given role in postgres.
     */
    public void dropRolename(String rolename, Path passwordFile) {
        // Quote role in case case sensitive; embedded double quotes are doubled
        String sql = String.format("drop role \"%s\"",
            String.valueOf(rolename).replace("\"", "\"\""));
        // Embedded double quotes are doubled, so a"b becomes "a""b". A null name becomes the role
        // "null" via String.valueOf.
        executeSqlStatement(sql, true, passwordFile);
    }

    /**
     * Creates the given role in postgres.
     */
    public void createRolename(String rolename, Path passwordFile) {
        // Quote role in case case sensitive; embedded double quotes are doubled
        String sql = String.format("create role \"%s\"",
            String.valueOf(rolename).replace("\"", "\"\""));
        executeSqlStatement(sql, true, passwordFile);
    }

    /**
     * Checks whether the given rolename already exists.
     *
     * @param rolename
     *            Name of rolename to check
     * @return true if rolname already exists in Postgres
     */
    public boolean doesRolenameExist(String rolename, Path passwordFile) {
        // Compared as a string literal; embedded single quotes are doubled
        String sql = String.format("select rolname from pg_roles where " +
            "rolname = '%s'", String.valueOf(rolename).replace("'", "''"));
        // A single quote is doubled, so O'Brien is sent as 'O''Brien'. Role names are unique, so a
        // match yields exactly one output line. That line must equal the name exactly to count.
        List<String> strings = executeSqlStatement(sql, true, passwordFile);
        return strings != null && strings.size() == 1 &&
            rolename.equals(strings.get(0));
    }

    /**
     * Returns a list of the existing databases in postgres.
     */
    public List<String> getExistingDatabases(Path passwordFile) {
        String sql = "select datname from pg_database";
        return executeSqlStatement(sql, true, passwordFile);
    }

    /**
     * Drops the given database from postgres.
     *
     * @param databaseName db name to be dropped
     */
    public void dropDatabase(String databaseName, Path passwordFile) {
        // Use double quotes, since unquoted identifiers are folded to
        // lowercase, single quote means string literal
        String dropSql = String.format("DROP DATABASE \"%s\"",
            String.valueOf(databaseName).replace("\"", "\"\""));
        // Runs while connected to the postgres database, since a database cannot be dropped while
        // a session is connected to it.
        executeSqlStatement(dropSql, true, passwordFile);
    }

    /**
     * Runs an analyze operation on all tables in the given database.
     * @param databaseName Name of the database whose tables should be analyzed
     */
    public void analyzeDatabase(String databaseName, Path passwordFile) {
        // ANALYZE statistics are per database, so this connects to databaseName itself rather than
        // to postgres.
        executeSqlStatement(databaseName, "ANALYZE", true, passwordFile);
    }

    /**
     * Get a CommandLine for the given Postgres command name
     *
     * This includes the host, port, and username, but the caller must supply
     * other arguments.
     *
     * To use commands, do something like:
     *
     * <pre>
     * {@code
     * CommandLine cmd = pgsqlUtils.getPostgresCommandLine("psql").addArgument("-l");
     * TabProcessRunner.newInstance().withCommand(cmd).execute();
     * }
     * </pre>
     *
     * Must make sure password file is setup correctly.
     */
    public CommandLine getPostgresCommandLine(String commandName) {
        Path pgCommandPath =
            m_pgsqlBinDir.resolve(resolveCommandBinary(commandName));

        // Fails with IllegalArgumentException before any process is started if the binary is
        // missing or not executable.
        Preconditions.checkArgument(
            Files.isExecutable(pgCommandPath),
            pgCommandPath + " must exist and be executable");

        // No password goes on the command line. psql reads it from the file named by PGPASSFILE in
        // the environment.
        return new CommandLine(pgCommandPath.toString())
            .addArgument("-h")
            .addArgument(m_postgresHost)
            .addArgument("-p")
            .addArgument(Integer.toString(m_postgresPort))
            .addArgument("-U")
            .addArgument(m_userInfo.getLogin());
   }

    /**
     * Sets the PostgreSQL SSL environment variables acccording to what
     * certificate was provided to the constructor (if any) and SSL mode.
     *
     * @return environment the map with the SSL configuration (if any)
     */
    public Map<String, String> configureSslEnvironment() {
        // Returns an empty map when no certificate was given, so the clients keep their own SSL
        // defaults.
        Map<String, String> environment = new HashMap<>();
        configureSslEnvironment(environment);
        return environment;
    }

    /**
     * Sets the PostgreSQL SSL environment variables according to what
     * certificate was provided to the constructor (if any) and SSL mode.
     *
     * @param environment the map to set the SSL configuration on (if any)
     */
    public void configureSslEnvironment(Map<String, String> environment) {
        // If a certificate was provided, set the PostgreSQL SSL environment
        if (m_sslCertificate != null) {
            environment.put(PGSSLMODE, m_sslmode);
            environment.put(PGSSLROOTCERT, m_sslCertificate.getAbsolutePath());
        }
    }

    /**
     * Sets PGPASSFILE, clears PGUSER and PGPASSWORD and sets the SSL
     * environment variables acccording to what certificate was provided to
     * the constructor (if any) and SSL mode.
     *
     * @param passwordFile the file containing the PostgreSQL password
     * @return environment the map with the PGPASSFILE, PGUSER, PGPASSWORD
     *        and SSL configuration
     */
    public Map<String, String> buildEnvironmentForPostgresClients(
            Path passwordFile) {
        Map<String, String> environment = new HashMap<>();

        // This file must exist when psql starts, so call this inside withPasswordFile, which
        // deletes the file afterwards.
        environment.put(PGPASSFILE, passwordFile.toString());

        // Clear the password so that the password file is used instead
        environment.put(PGPASSWORD, "");

        // Clear the user as well; the user is passed with -U
        environment.put(PGUSER, "");

        configureSslEnvironment(environment);

        // The logged map holds only the file path, empty values and SSL settings, never the
        // password itself.
        LOGGER.debug("Extra environment for postgres client: "
            + environment.toString());
        return environment;
    }

    /**
     * Executes a list of SQL statements with the psql tool. If any of the
     * statements fail, then it will throw an exception.
     *
     * This creates a temporary file of the SQL statements, removes it
     * afterwards, and calls executeSqlFile.
     *
     * @param commandList the list of statements to execute, each will have ";"
     *                  appended
     * @param withTransaction whether to do this all in a single transaction
     *                        or not, where statements will run in the same
     *                        order as the list and errors aren't ignored
     * @return the output of the pgsql command
     */
    public List<String> executeSqlCommandList(List<String> commandList,
                                              boolean withTransaction,
                                              Path passwordFile) {
        // Each statement gets one ";" appended, so "ANALYZE" becomes "ANALYZE;". The file has one
        // statement per line.
        List<String> semicolonTerminatedCommands =
            commandList.stream()
                .map(s -> s.concat(";"))
                .collect(Collectors.toList());

        File sqlFile = null;
        try {
            // Created in m_tmpDir and removed in the finally block, whatever the outcome.
            Path sqlFilePath = Files.createTempFile(m_tmpDir, "sql_commands",
                ".sql");
            sqlFile = sqlFilePath.toFile();
            Files.write(sqlFilePath,
                semicolonTerminatedCommands,
                StandardOpenOption.TRUNCATE_EXISTING);

            return executeSqlFile(sqlFilePath, withTransaction, passwordFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // sqlFile is still null if createTempFile failed, and deleteQuietly accepts null.
            FileUtils.deleteQuietly(sqlFile);
        }
    }

    /**
     * Execute the contents of the given sql file on the postgres database,
     * optionally as a single transaction.
     */
    public List<String> executeSqlFile(Path sqlFile, boolean withTransaction,
                                       Path passwordFile) {
        return executeSqlFile("postgres", sqlFile, withTransaction,
                              passwordFile);
    }

    /**
     * Executes the given SQL file on the given database.
     *
     * @param dbName database name to run the sql file against
     * @param sqlFile file of SQL to execute
     * @param withTransaction whether to do this all in a single transaction
     *                        or not, where statements will run in the same
     *                        order as the list and errors aren't ignored
     * @return the output of the pgsql command
     */
    public List<String> executeSqlFile(String dbName, Path sqlFile,
                                       boolean withTransaction,
                                       Path passwordFile) {
        List<String> output = new ArrayList<>();

        CommandLine commandLine = null;
        int exitCode = 0;

        ListSinkProcessor sinkProcessor = new ListSinkProcessor(output);

        LOGGER.debug("Executing sql file {} with psql", sqlFile);

        try {
            // On non-Windows platforms the binary is psql.bin. resolveCommandBinary then adds any
            // executable extension.
            commandLine = getPostgresCommandLine(Platform.isWindows() ?
                "psql" : "psql.bin");

            // Without ON_ERROR_STOP, psql keeps going after a failed statement and still exits 0.
            // In that case the exit-code check below does not catch SQL errors.
            if (withTransaction) {
                // If any statement fails, then stop executing from then on
                // and exit with a nonzero code
                commandLine
                    .addArgument("-v")
                    .addArgument("ON_ERROR_STOP=on");

                // Execute everything in a single transaction so that
                // it is rolled back in case of failure.
                commandLine
                    .addArgument("--single-transaction");
            }

            commandLine
                // -X makes sure no rc files (such as ~/.psqlrc) is used.
                .addArgument("-X")
                // -q turns off all the normal well-formatted output
                .addArgument("-q")
                // -t tells psql to turn off table output (especially
                // with select statements)
                .addArgument("-t")
                // -A just unaligns output
                .addArgument("-A")
                .addArgument("-d")
                .addArgument(dbName)
                .addArgument("-f")
                .addArgument(sqlFile.toFile().getAbsolutePath());

            // Unlike executeSqlStatement, stderr is not redirected here, so output holds only
            // stdout.
            exitCode = TabProcessRunner.newInstance()
                .withCommand(commandLine)
                .withEnvironment(buildEnvironmentForPostgresClients(
                    passwordFile))
                .withLineProcessor(sinkProcessor)
                .execute();
            LOGGER.debug("psql execution of file {} exited with code {}",
                    sqlFile,
                    exitCode);
        } catch (Exception e) {
            // commandLine is null when getPostgresCommandLine itself threw, so there is no command
            // to log.
            if (commandLine != null) {
                LOGGER.error("Execute {} failed; output is {}",
                             commandLine.toString(),
                             (output.isEmpty()
                              ? "<no output>"
                              : String.join(",", output)));
            }

            throw new RuntimeException(e);
        }

        // commandLine is always set here, because any earlier failure has already been rethrown.
        if (exitCode != 0) {
            throw new RuntimeException(String.format(
                "%s exited with nonzero exit code %d; output is %s",
                commandLine.toString(),
                exitCode,
                (output.isEmpty() ? "<no output>" : String.join(",", output))));
        }

        return output;
    }

    /**
     * Executes a single SQL statement on the postgres database.
     *
     * @param sql sql statement to execute.
     * @param log whether to log details or not
     * @return rows of output representing output from the SQL statement,
     *         cast as strings
     */
    public List<String> executeSqlStatement(String sql, boolean log,
                                            Path passwordFile) {
        return executeSqlStatement("postgres", sql, log, passwordFile);
    }

    /**
     * Executes a single SQL statement on the given database. It returns
     * an empty list if the SQL gave no output, like from an alter table
     * statement.
     *
     * @param dbName database name to run the sql statement against
     * @param sql sql statement to execute
     * @param passwordFile file path to psql password file
     * @return resulting query output, empty if statement gave no results
     */
    public List<String> executeSqlStatement(String dbName, String sql, boolean log,
                                            Path passwordFile) {
        List<String> output = new ArrayList<String>();
        ListSinkProcessor sinkProcessor = new ListSinkProcessor(output);

        // ON_ERROR_STOP makes a failing statement give a nonzero exit code.
        CommandLine commandLine = getPostgresCommandLine(Platform.isWindows() ?
            "psql" : "psql.bin")
            // With ON_ERROR_STOP on, we have errors propagate
            .addArgument("-v")
            .addArgument("ON_ERROR_STOP=1")
            // Turn off rc file
            .addArgument("-X")
            // -q turns off all the normal well-formatted output
            .addArgument("-q")
            // -t tells psql to turn off table output (especially
            // with select statements)
            .addArgument("-t")
            // -A just unaligns output
            .addArgument("-A")
            .addArgument("-d")
            .addArgument(dbName)
            .addArgument("-c")
            .addArgument(sql, false);

        // The flag only controls this debug line. The error log and exception messages below
        // include the SQL regardless.
        if (log) {
            LOGGER.debug("Executing sql {}", sql);
        }

        ProcessBuilder processBuilder = new ProcessBuilder();
        TabProcessRunner runner =
                TabProcessRunner.newInstance(processBuilder)
                                .withCommand(commandLine)
                                .withEnvironment(buildEnvironmentForPostgresClients(
                                    passwordFile))
                                .withRedirectErrorToStdout()
                                .withLineProcessor(sinkProcessor);
        try {
            int ret = runner.execute();
            LOGGER.debug("psql exited with code {}", ret);
            // Thrown inside the try, so it is also logged below and reaches the caller wrapped in
            // a second RuntimeException.
            if (ret != 0) {
                throw new RuntimeException(
                    "Running sql statement \"" + sql + "\" exited with code " + ret);
            }
            // With -t and -A, each row is one line with columns separated by "|". The list is
            // empty for statements that return no rows.
            return output;
        } catch (Exception e) {
            LOGGER.error("Execute {} failed; output is {}",
                         sql,
                         (output.isEmpty() ? "<no output>" : String.join(",", output)));
            throw new RuntimeException(e);
        }
    }

    /**
     * Run a delete statement to empty content_usage table, if the table exists
     * @param databaseName Name of the database whose table should be cleaned
     */
    public void cleanContentUsageTable(String databaseName, Path passwordFile) {
        // The existence check keeps databases without content_usage from failing under
        // ON_ERROR_STOP. Rows are deleted but the table is kept.
        executeSqlStatement(databaseName,
                "DO $$ " +
                        "  BEGIN " +
                        "    IF EXISTS " +
                        "      (SELECT 1 FROM information_schema.tables " +
                        "       WHERE table_schema = 'public' AND table_name = 'content_usage') " +
                        "    THEN " +
                        "      DELETE FROM content_usage; " +
                        "     END IF; " +
                        "  END $$;", true, passwordFile);
    }
}
