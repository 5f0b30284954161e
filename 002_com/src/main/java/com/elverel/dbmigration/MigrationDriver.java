package com.elverel.dbmigration;

import com.elverel.dbmigration.strategy.IMigrationStrategy;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apply migrations in order. Uses a provided data source to apply the migrations found in the given jars.
 *
 */
public class MigrationDriver
{
    private static final Logger LOG = LoggerFactory.getLogger(MigrationDriver.class);

    private final IMigrationStrategy m_strategy;
    private final MigrationContext m_migrationContext;
    private final DataSource m_dataSource;
    private final DataSource m_privilegedDataSource;
    /**
     * Keyed by getNumber. Sorted, so lastKey is the newest and headMap gives all earlier ones.
     */
    private final SortedMap<Long, IDatabaseMigration> m_availableMigrations;
    /**
     * Read once in the constructor, then extended with each version this driver records. It holds
     * the versions applied before this driver was built and those applied through it.
     */
    private final Set<Long> m_appliedMigrations;
    private final boolean m_useMigrationDefaultsForTest;
    private final boolean m_enableGlobalMigrations;

    /**
     * @return the set of our declared schemas
     */
    private Set<String> getDeclaredSchemas()
    {
        return MigrationUtil.getDeclaredSchemas();
    }

    // Maps a schema name to whether missing table, view and column comments in that schema
    // are fatal at build time. Missing comments in non-enforced schemas are only logged as
    // warnings; schemas not listed here are enforced.
    private static final Map<String, Boolean> LEGACY_SCHEMA_INFO;
    static
    {
        Map<String, Boolean> schemaInfo = new HashMap<>();
        schemaInfo.put("extensions", false);
        schemaInfo.put("file_system_backup", false);
        schemaInfo.put("nlp", false);
        schemaInfo.put("public", true);
        schemaInfo.put("recommendations", false);
        schemaInfo.put("tds_service", true);
        schemaInfo.put("webhooks", false);
        schemaInfo.put("container_service", true);
        schemaInfo.put("credentials_service", true);
        schemaInfo.put("recycle", false);
        schemaInfo.put("allegro", true);
        LEGACY_SCHEMA_INFO = Collections.unmodifiableMap(schemaInfo);
    }


    public static class Builder
    {
        private IMigrationStrategy m_strategy;
        private MigrationContext m_migrationContext = MigrationContext.DEFAULT;
        private DataSource m_dataSource;
        private DataSource m_privilegedDataSource;
        private Collection<Path> m_jars;
        private Collection<Path> m_prototypeJars;
        private boolean m_useMigrationDefaultsForTest = false;
        private boolean m_enableGlobalMigrations = false;

        public Builder withDataSource(final DataSource dataSource)
        {
            this.m_dataSource = dataSource;
            return this;
        }

        public Builder withPrivilegedDataSource(final DataSource privilegedDataSource)
        {
            this.m_privilegedDataSource = privilegedDataSource;
            return this;
        }

        public Builder withStrategy(final IMigrationStrategy strategy)
        {
            this.m_strategy = strategy;
            return this;
        }

        public Builder withMigrationContext(final MigrationContext migrationContext)
        {
            this.m_migrationContext = migrationContext;
            return this;
        }

        public Builder withJars(final Collection<Path> jars)
        {
            this.m_jars = jars;
            return this;
        }

        public Builder withMigrationDefaultsForTest(final boolean useMigrationDefaultsForTest)
        {
            this.m_useMigrationDefaultsForTest = useMigrationDefaultsForTest;
            return this;
        }

        public Builder withGlobalMigrations(final boolean enableGlobalMigrations)
        {
            this.m_enableGlobalMigrations = enableGlobalMigrations;
            return this;
        }

        public Builder withPrototypeJars(final Collection<Path> prototypeJars)
        {
            this.m_prototypeJars = prototypeJars;
            return this;
        }

        /**
         * The data source, strategy and both jar collections are required. The privileged data
         * source is optional, and the context defaults to DEFAULT.
         */
        public MigrationDriver build() throws IllegalStateException
        {
            if (m_dataSource == null)
            {
                throw new IllegalStateException("MigrationDriver.Builder was invoked without datasource");
            }
            if (m_strategy == null)
            {
                throw new IllegalStateException("MigrationDriver.Builder was invoked without strategy");
            }
            if (m_jars == null)
            {
                throw new IllegalStateException("MigrationDriver.Builder was invoked without jars");
            }
            if (m_prototypeJars == null)
            {
                throw new IllegalStateException("MigrationDriver.Builder was invoked without prototypeJars");
            }
            return new MigrationDriver(m_dataSource, m_privilegedDataSource, m_strategy, m_migrationContext, m_jars, m_prototypeJars, m_useMigrationDefaultsForTest, m_enableGlobalMigrations);
        }

    }

    public static Builder builder()
    {
        return new Builder();
    }

    @SuppressWarnings("checkstyle:hiddenfield") // The private versions of these fields are final.
    MigrationDriver(final DataSource dataSource,
                    final DataSource privilegedDataSource,
                    final IMigrationStrategy strategy,
                    final MigrationContext migrationContext,
                    final Collection<Path> jars,
                    final Collection<Path> prototypeJars,
                    final boolean useMigrationDefaultsForTest,
                    final boolean enableGlobalMigrations)
    {
        // Repeats the builder's jar check for package-level callers that bypass the builder.
        if (jars == null || prototypeJars == null)
        {
                throw new NullPointerException("Jar collection was null.\n  Jars: "
                        + jars
                        + "\n  Prototype Jars: "
                        + prototypeJars);
        }
        this.m_strategy = strategy;
        this.m_migrationContext = migrationContext;
        this.m_dataSource = dataSource;
        this.m_privilegedDataSource = privilegedDataSource;
        // The constructor scans the jars and reads the applied versions through the data source.
        // Construction therefore fails if either cannot be read.
        this.m_availableMigrations = Collections.unmodifiableSortedMap(MigrationUtil.getAvailableMigrations(jars, prototypeJars));
        this.m_appliedMigrations = new HashSet<>(getAppliedMigrations());
        this.m_useMigrationDefaultsForTest = useMigrationDefaultsForTest;
        this.m_enableGlobalMigrations = enableGlobalMigrations;
    }

    /**
     * Apply all available migrations. Does nothing if there are no available migrations.
     */
    public void migrateAll()
    {
        migrateAll(false);
    }

    public void migrateAll(boolean performBuildPostValidations)
    {
        // Needed because lastKey throws on an empty map.
        if (m_availableMigrations.isEmpty())
        {
            return;
        }
        migrateTo(m_availableMigrations.lastKey(), performBuildPostValidations);
    }

    /**
     * Apply all migrations up to and including toNumber. Ignores all migrations with numbers greater than
     * toNumber.
     */
    public void migrateTo(long toNumber)
    {
        migrateTo(toNumber, false);
    }

    public void migrateTo(long toNumber, boolean performBuildPostValidations)
    {
        // toNumber must be an existing migration number. Otherwise nothing runs.
        if (!m_availableMigrations.containsKey(toNumber))
        {
            throw new MigrationException("Migration number does not exist: " + toNumber);
        }
        // headMap excludes toNumber, so it is added below. The copy is needed because the view of
        // the unmodifiable map rejects add.
        Set<Long> toMigrate = new HashSet<>(m_availableMigrations.headMap(toNumber).keySet());

        toMigrate.add(toNumber);
        migrate(toMigrate, performBuildPostValidations);
    }

    /**
     * Apply all migrations in the set. The set should be a subset of the available migrations.
     *
     * @param migrations
     */
    public void migrate(Set<Long> migrations)
    {
        migrate(migrations, false);
    }

    /**
     * Every number must be a key of the available migrations.
     */
    public void migrate(Set<Long> migrations, boolean performBuildPostValidations)
    {
        // Migrations are applied in ascending order.
        List<Long> orderedMigrations = new ArrayList<>(migrations);
        // A Set has no order. Ascending number is the apply order.
        Collections.sort(orderedMigrations);
        // Both connections are shared by every migration in this call. The privileged one is null
        // without a privileged data source, and try-with-resources skips closing null resources.
        try (Connection connection = m_dataSource.getConnection();
             Connection privilegedConnection = getPrivilegedConnection())
        {
            for (Long version : orderedMigrations)
            {
                long start = System.currentTimeMillis();
                IDatabaseMigration migration = m_availableMigrations.get(version);
                Connection conn = getConnectionFor(migration, connection, privilegedConnection);
                migrate(migration, conn);
                long duration = System.currentTimeMillis() - start;
                // Only migrations taking more than 500 ms are timed in the log.
                if (duration > 500)
                {
                    LOG.info("Applying migration " + version + " took " + duration + "ms");
                }
            }
        }
        catch (SQLException e)
        {
            // Failures inside a migration already arrive as MigrationException. Only opening or
            // closing the connections lands here.
            throw new RuntimeException("Error creating datasource connection", e);
        }
        // Reached only if every migration succeeded. Any failure above throws first.
        postValidateMigrations(performBuildPostValidations);
    }

    private void postValidateMigrations(boolean performBuildPostValidations)
    {
        LOG.info("Starting post validation of migrations");
        if (performBuildPostValidations)
        {
            buildOnlyPostMigrationValidations();
        }
        else
        {
            LOG.info("Skipping build-only post migration validations");
        }
        LOG.info("Completed post validation of migrations");
    }

    private void buildOnlyPostMigrationValidations()
    {
        validateDeclaredSchemas();
        validateComments();
    }

    /**
     * @return a set of all non-system schemas in the database
     */
    private Set<String> getNonSystemSchemas()
    {
        return MigrationUtil.getNonSystemSchemas(m_dataSource);
    }

    /**
     * Fails on a mismatch in either direction, after logging every mismatched schema.
     */
    private void validateDeclaredSchemas()
    {
        Set<String> nonSystemSchemas = getNonSystemSchemas();
        Set<String> foundButNotDeclaredSchemas = new HashSet<>(nonSystemSchemas);
        foundButNotDeclaredSchemas.removeAll(getDeclaredSchemas());
        List<String> foundButNotDeclared = new ArrayList<>(foundButNotDeclaredSchemas);
        for (String schema : foundButNotDeclared)
        {
            LOG.error("Found schema: {} which was not declared in getDeclaredSchemas()", schema);
        }

        Set<String> declaredButNotFoundSchemas = new HashSet<>(getDeclaredSchemas());
        declaredButNotFoundSchemas.removeAll(nonSystemSchemas);
        List<String> declaredButNotFound = new ArrayList<>(declaredButNotFoundSchemas);
        for (String schema : declaredButNotFound)
        {
            LOG.error("Schema {} was declared in getDeclaredSchemas() but was not found", schema);
        }

        if (!foundButNotDeclaredSchemas.isEmpty() || !declaredButNotFoundSchemas.isEmpty())
        {
            throw new MigrationException("There was a discrepancy between getDeclaredSchemas() and foundSchemas");
        }
    }

    private void validateComments()
    {
        LOG.info("Starting post validation of database comments");

        // This part has 2 queries in the UNION. The first returns tables and views where there
        // is no comment on the table. The second returns columns which have no comment,
        // except where the table has a comment starting with 'SUPPRESS_DOC_OUTPUT'.
        // Only the declared schemas are checked.
        // rel_info is a subfactoring to make the code easier to read and reason about.
        String declaredSchemasString = "('" + String.join("','", getDeclaredSchemas()) + "')";
        // relkind 'r' and 'v' keep ordinary tables and views. relpersistence 'p' keeps only
        // permanent relations. attnum > 0 drops system columns. The COALESCE is needed because
        // NULL NOT LIKE yields NULL, which would drop columns of uncommented tables.
        String queryString =
                "WITH rel_info AS ( "
                + "SELECT pgc.oid AS id, pgn.nspname || '.' || pgc.relname AS fq_relname, CASE pgc.relkind "
                +     "WHEN 'r' THEN 'table' ELSE 'view' END AS type_of_rel, obj_description(pgc.oid, 'pg_class') AS rel_comment, "
                +     "pgn.nspname AS name_of_schema "
                +    "    FROM pg_catalog.pg_class AS pgc "
                +    "    INNER JOIN pg_namespace AS pgn ON pgn.oid = pgc.relnamespace "
                +    "    WHERE pgn.nspname IN " + declaredSchemasString + " "
                +    "    AND pgc.relkind IN ('r', 'v') "
                +    "    AND pgc.relpersistence = 'p' "

                // Tables or views that do not have a comment at all:
                + ") ( SELECT fq_relname || ' ' || type_of_rel || ' must have a comment associated with it.' AS error_msg, name_of_schema "
                +    "    FROM rel_info "
                +    "    WHERE rel_comment IS NULL "

                // Columns that do not have a comment where the table has no comment or a comment that does not begin with
                // 'SUPPRESS_DOC_OUTPUT':
                + ") UNION ( SELECT ri.fq_relname  || '.' || pga.attname || ' column must have a comment associated with it.' AS error_msg, name_of_schema "
                +    "    FROM rel_info AS ri "
                +    "    INNER JOIN pg_catalog.pg_attribute AS pga ON pga.attrelid = ri.id "
                +    "    AND pga.attnum > 0 "
                +    "    AND NOT pga.attisdropped "
                +    "    AND col_description(ri.id, pga.attnum) IS NULL "
                +    "    AND COALESCE(ri.rel_comment, 'NULL') NOT LIKE 'SUPPRESS_DOC_OUTPUT%' "

                // Now we include the sorting so that the error message is more readable:
                + ") ORDER BY error_msg";
        validateCommentsDbWork(queryString);
    }

    private void validateCommentsDbWork(final String queryString)
    {
        // Missing comments in enforced schemas are fatal; the others are only logged as warnings.
        List<String> fatalMissingCommentMessages = new ArrayList<>();
        List<String> nonfatalMissingCommentMessages = new ArrayList<>();
        try (Connection connection = m_dataSource.getConnection();
             final Statement statement = connection.createStatement();
             final ResultSet rs = statement.executeQuery(queryString))
        {
            while (rs.next())
            {
                String schema = rs.getString("name_of_schema");
                String message = rs.getString("error_msg");
                // Schemas absent from LEGACY_SCHEMA_INFO count as enforced.
                if (LEGACY_SCHEMA_INFO.getOrDefault(schema, true))
                {
                    fatalMissingCommentMessages.add(message);
                }
                else
                {
                    nonfatalMissingCommentMessages.add(message);
                }
            }
        }
        catch (SQLException e)
        {
            throw new MigrationException("Cannot execute check for presence of all needed comments", e);
        }
        if (!nonfatalMissingCommentMessages.isEmpty())
        {
            LOG.warn("\nSome database comments are missing that, ideally, should be there, but these comments are in schemas "
                     + "where we do not yet strictly enforce this requirement. So, at the moment, this is a non-fatal warning. "
                     + "Nevertheless, teams should work to eliminate these.");
            for (String message : nonfatalMissingCommentMessages)
            {
                LOG.warn(message);
            }
        }
        // Checked after the warnings so that all of them are logged before the build fails.
        if (!fatalMissingCommentMessages.isEmpty())
        {
            LOG.error("\nSome database comments are missing that should be there, and these comments are in schemas where we strictly enforce "
                    + "this requirement at build time. This ERROR is causing your build to FAIL!");
            for (String message : fatalMissingCommentMessages)
            {
                LOG.error(message);
            }
            throw new MigrationException("Missing needed table, view, or field comments in db migration");
        }
    }

    /**
     * Apply a single migration. If the migration has been applied already, make no change.
     *
     * @param migration
     */
    public void migrate(IDatabaseMigration migration, Connection connection)
    {
        // The test flag is pushed on every call, including for migrations that are then skipped as
        // applied.
        if (migration instanceof AbstractWithConfigDatabaseMigration)
        {
            AbstractWithConfigDatabaseMigration migrationWithConfig = (AbstractWithConfigDatabaseMigration) migration;
            migrationWithConfig.setUseMigrationDefaultsForTest(m_useMigrationDefaultsForTest);
        }
        // Compares against the versions read at construction plus those recorded since.
        if (m_appliedMigrations.contains(migration.getNumber()))
        {
            LOG.info("{} already applied, skipping.", migration);
            return;
        }

        try
        {
            // The migration itself may switch auto-commit back on.
            connection.setAutoCommit(false);
            // Run the migration.
            String message = migration.isIdempotent() ? "Applying idempotent {}" : "Applying {}";
            LOG.info(message, migration);
            // A migration skipped here by context or by the global flag is still recorded below.
            // It will not run on a later pass when the flag is enabled.
            if (shouldApplyMigration(migration))
            {
                m_strategy.migrate(migration, connection);
            }
            // Idempotent migrations are never recorded, so they run on every pass.
            if (!migration.isIdempotent())
            {
                // Written on the same connection before the commit. For a transactional migration,
                // the changes and the version row commit together. If the migration left
                // auto-commit on, this insert commits by itself.
                recordMigrated(connection, migration);
            }
            // Commit unless the connection is in auto-commit mode.
            if (!connection.getAutoCommit())
            {
                connection.commit();
            }
            if (!migration.isIdempotent())
            {
                m_appliedMigrations.add(migration.getNumber());
            }

            LOG.info("{} succeeded.", migration);
        }
        catch (SQLException e)
        {
            // The exception ends the loop in migrate(Set, boolean). Later migrations and post
            // validation do not run.
            LOG.error("Migration " + migration + " failed.", e);
            throw new MigrationException("Migration failed: " + migration, e);
        }
    }

    /**
     * Indicates if a given migration should be applied. Subclasses may override this method.
     *
     * @param migration The migration.
     *
     * @return true to apply the migration, false to skip.
     */
    protected boolean shouldApplyMigration(IDatabaseMigration migration)
    {
        // Either condition alone skips the migration.
        if (MigrationContext.SITEIMPORT.equals(m_migrationContext)
                && migration.skipOnSiteImport())
        {
            return false;
        }

        // Global migrations are only run when enabled.
        if (!m_enableGlobalMigrations && migration.isGlobalMigration())
        {
            return false;
        }

        return true;
    }

    /**
     * Update the version table to indicate the migration has been applied.
     *
     * @param connection
     * @param migration
     * @throws SQLException
     */
    void recordMigrated(Connection connection, IDatabaseMigration migration) throws SQLException
    {
        try (
            PreparedStatement pst = connection.prepareStatement("INSERT INTO schema_migrations (version) VALUES (?)");
            )
        {
            // The version is stored as the decimal text of the number.
            pst.setString(1, String.valueOf(migration.getNumber()));
            pst.executeUpdate();
        }
    }

    /**
     * Null when no privileged data source is configured. Otherwise it opens even if no migration
     * in the batch needs it.
     */
    private Connection getPrivilegedConnection() throws SQLException
    {
        if (m_privilegedDataSource == null)
        {
            return null;
        }
        return m_privilegedDataSource.getConnection();
    }

    Connection getConnectionFor(IDatabaseMigration migration, Connection connection, Connection privilegedConnection)
    {
        if (migration.isRunningPrivileged())
        {
            // Checking the data source is enough, because privilegedConnection is null exactly
            // when it is missing.
            if (m_privilegedDataSource == null)
            {
                throw new MigrationException("Migration " + migration
                        + " requires privileged connection but no privileged data source exists.");
            }
            return privilegedConnection;
        }
        return connection;
    }

    private Set<Long> getAppliedMigrations()
    {
        return MigrationUtil.getAppliedMigrations(this.m_dataSource);
    }

}
