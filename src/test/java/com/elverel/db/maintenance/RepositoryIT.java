/*
 * Starts a separate PostgreSQL 15 cluster once for the class and builds the repository through the
 * maintenance service's Spring application. It checks that repository against the migration jars,
 * Hibernate entity validation and the stored schema signature. The remaining tests each create a
 * fresh database on that cluster to check one migration or a rule of the migration driver.
 * startPostgres must run first, because every connection uses s_port and every cluster command
 * works under s_dir. Commands go through run, which fails the test on a nonzero exit, and
 * runAsPostgres, which switches to the postgres user only when the JVM runs as root, since
 * PostgreSQL will not run as root.
 */
package com.elverel.db.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.config.DbConfig;
import com.elverel.dbmigration.Migration20160713181535FixDuplicateCustomizedViewsThumbnailRepoItems;
import com.elverel.dbmigration.Migration20200810221243BackfillSiteIdGroupUsers;
import com.elverel.dbmigration.Migration20210212103842ExcludePersonalSpaceContentFromSiteExportPart2;
import com.elverel.dbmigration.Migration20210611103507indexWorkbooksThumbUser;
import com.elverel.dbmigration.MigrationDriver;
import com.elverel.dbmigration.MigrationException;
import com.elverel.dbmigration.MigrationUtil;
import com.elverel.dbmigration.signature.SchemaSignatureUtil;
import com.elverel.dbmigration.strategy.SimpleMigrationStrategy;
import com.elverel.service.ServiceEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * The repository made from nothing by the database maintenance service's handler (createRolesAndDatabases, then
 * applyMigrations), as the service runs it, checked against the entities and the schema signature, and the
 * migration runner's rules that the job rests on. It needs the
 * package's migration jars (an integration test, after package) and Debian's PostgreSQL 15 binaries, which .ci/run
 * installs: it starts its own cluster with them on a free loopback port, not the one .ci/run starts, whose
 * repository is already made.
 */
class RepositoryIT {
    /**
     * A fixed Debian install path; initdb, pg_ctl and psql are all taken from here.
     */
    private static final Path PG_BIN = Paths.get("/usr/lib/postgresql/15/bin");
    /**
     * A relative path, so the test must run from the directory that holds 002_com.
     */
    private static final Path NODE = Paths.get("002_com/src/main/node");
    /**
     * Used both as the service folder name and as the configuration folder name in layOutService.
     */
    private static final String SERVICE = "databasemaintenance_0.20241.0";
    private static final boolean ROOT = "root".equals(System.getProperty("user.name"));

    /**
     * Set once in startPostgres and read by every test and helper afterwards. It holds the
     * cluster's data directory, its log and its socket directory.
     */
    private static Path s_dir;
    private static int s_port;

    @BeforeAll
    static void startPostgres() throws Exception {
        // Created by the JVM's user, so under root it must be handed to postgres before initdb
        // writes into it.
        s_dir = Files.createTempDirectory("repository-it");
        s_port = freePort();
        if (ROOT) {
            run("chown", "postgres", s_dir.toString());
        }
        // With trust authentication, connect can pass an empty password. -U makes the superuser
        // role postgres, which the helpers connect as.
        runAsPostgres(PG_BIN.resolve("initdb").toString(), "-D", s_dir.resolve("data").toString(), "-U", "postgres",
            "--auth=trust", "-E", "UTF8", "--locale=C.UTF-8");
        // The -o string goes to the server: it listens on loopback at the free port and puts its
        // Unix socket in s_dir. -w makes pg_ctl return only once the server accepts connections.
        runAsPostgres(PG_BIN.resolve("pg_ctl").toString(), "-D", s_dir.resolve("data").toString(), "-o",
            "-h 127.0.0.1 -p " + s_port + " -k " + s_dir, "-l", s_dir.resolve("log").toString(), "-w", "start");
    }

    @AfterAll
    static void stopPostgres() throws Exception {
        // Fast mode ends open client sessions instead of waiting for them to close.
        runAsPostgres(PG_BIN.resolve("pg_ctl").toString(), "-D", s_dir.resolve("data").toString(), "-m", "fast", "stop");
    }

    @Test
    void serviceMakesTheRepositoryFromNothingAndEveryEntityValidates() throws Exception {
        // The node's settings, on this test's PostgreSQL and a free port for the service.
        Path root = Files.createTempDirectory("repository-node");
        // The node's settings are copied with both ports rewritten, so the service talks to this
        // cluster. replaceFirst changes only the first match: a line pgsql.port=8060 becomes
        // pgsql.port=<s_port>, and a file without such a line is copied unchanged.
        Path node = Files.createDirectories(root.resolve("node"));
        Files.writeString(node.resolve("workgroup.properties"), Files.readString(NODE.resolve("workgroup.properties"))
            .replaceFirst("databasemaintenance.port=\\d+", "databasemaintenance.port=" + freePort()));
        Files.writeString(node.resolve("connections.properties"), Files.readString(NODE.resolve("connections.properties"))
            .replaceFirst("pgsql.port=\\d+", "pgsql.port=" + s_port));
        // The layout reads the already rewritten files, so this call must follow the two writes
        // above.
        Path serviceDir = layOutService(root, node);
        // These are JVM-wide properties that stay set after the test, and they must be in place
        // before application.run() starts the context.
        System.setProperty("config.properties", "file:" + node.resolve("workgroup.properties"));
        System.setProperty("connections.properties", "file:" + node.resolve("connections.properties"));

        ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(serviceDir);
        // The service's application is run with no web server.
        SpringApplication application =
            new SpringApplication(com.elverel.db.maintenance.app.DatabaseMaintenanceService.DatabaseMaintenanceServiceApplication.class);
        application.setWebApplicationType(WebApplicationType.NONE);
        // The environment is registered as a singleton from an initializer, so it exists before
        // any bean that needs it is created.
        application.addInitializers(context -> context.addBeanFactoryPostProcessor(
            beanFactory -> beanFactory.registerSingleton("serviceEnvironment", environment)));
        try (ConfigurableApplicationContext context = application.run()) {
            DatabaseMaintenanceServiceHandler handler = context.getBean(DatabaseMaintenanceServiceHandler.class);
            // Roles and databases must exist before migrations run, so the two steps stay in this
            // order, and each complete call blocks until its step ends or its bound passes.
            // Closing the context at the end of the try block stops the service before the checks
            // below.
            handler.completeCreateRolesAndDatabases(handler.createRolesAndDatabases(""), 300_000);
            handler.completeApplyMigrations(handler.applyMigrations(""), 1_200_000);
        }

        // The versions offered by the same two jars the service was given, with no prototype jars.
        // The TreeSet sorts them, so a failure message is easy to compare.
        Set<Long> available = new TreeSet<>(MigrationUtil.getAvailableMigrations(List.of(
            Paths.get("target/tab-server-ruby-migrations-latest.jar"), Paths.get("target/workgroup-migrations.jar")),
            List.of()).keySet());
        // The run must have recorded every available migration and no others.
        assertEquals(available, recordedVersions("workgroup"));

        validateEntities();

        // The schema signature the service compares with, from its SQL run by psql as the service runs it.
        Path actual = root.resolve("schema_signature.out");
        // The output is tab-separated (-F), unaligned (-A) and quiet (-q), with the row-count
        // footer toggled off, to match the form of the stored signature file. The tblwgadmin role
        // exists only after the service's first step.
        run(PG_BIN.resolve("psql").toString(), "-d", "workgroup", "-o", actual.toString(), "-f",
            Paths.get("002_com/src/main/resources/schema_signatures/schema_signature.sql").toString(), "-U", "tblwgadmin",
            "-h", "127.0.0.1", "-p", String.valueOf(s_port), "-F", "\t", "-A", "-q", "--pset=footer");
        assertTrue(SchemaSignatureUtil.signaturesMatch(
            Paths.get("002_com/src/main/resources/schema_signatures/signature_files/schema_signature.txt").toFile(), actual.toFile()));
    }

    /**
     * The temp directory serves as an unpacked jar, with SQL files named Migration, then a
     * 14-digit version, then a name. The run must stop at Fails, record First, run Count without
     * recording it, roll back Fails entirely and never reach After.
     */
    @Test
    void failingMigrationStopsTheRunAndIdempotentOneIsNotRecorded(@org.junit.jupiter.api.io.TempDir Path jar)
        throws Exception {
        // CREATE DATABASE cannot run inside a transaction, which holds here because JDBC
        // connections start in autocommit mode.
        try (Connection connection = connect("postgres", "postgres"); Statement statement = connection.createStatement()) {
            statement.execute("CREATE DATABASE runner_rules");
        }
        try (Connection connection = connect("runner_rules", "postgres"); Statement statement = connection.createStatement()) {
            // The version table is made by hand, since the driver records versions into it.
            statement.execute("CREATE TABLE schema_migrations (version varchar(255) NOT NULL)");
        }
        Path migrations = Files.createDirectories(jar.resolve("com/elverel/dbmigration"));
        Files.writeString(migrations.resolve("Migration20000101000000First.sql"), "CREATE TABLE first (x int);");
        // The setting comment marks this migration as idempotent, so the driver runs it but must
        // not record its version.
        Files.writeString(migrations.resolve("Migration20000101000001Count.sql"),
            "-- setting(idempotent, true)\nINSERT INTO first VALUES (1);");
        // The first statement succeeds and the second fails, so half_done appears afterwards only
        // if the failed migration's work was kept.
        Files.writeString(migrations.resolve("Migration20000101000002Fails.sql"),
            "CREATE TABLE half_done (x int); SELECT x FROM no_such_table;");
        Files.writeString(migrations.resolve("Migration20000101000003After.sql"), "CREATE TABLE after (x int);");
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setUrl("jdbc:postgresql://127.0.0.1:" + s_port + "/runner_rules");
        dataSource.setUsername("postgres");

        MigrationDriver driver = MigrationDriver.builder().withDataSource(dataSource).withStrategy(new SimpleMigrationStrategy())
            .withJars(List.of(jar)).withPrototypeJars(List.of()).build();
        assertThrows(MigrationException.class, driver::migrateAll);

        assertEquals(Set.of(20000101000000L), recordedVersions("runner_rules"));
        try (Connection connection = connect("runner_rules", "postgres"); Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT count(*) FROM first")) {
            rows.next();
            assertEquals(1, rows.getInt(1));
            // Having no half_done table shows the failing file was undone as a whole.
            assertFalse(connection.getMetaData().getTables(null, "public", "half_done", null).next());
            // Having no after table shows the run stopped at the failure rather than skipping it.
            assertFalse(connection.getMetaData().getTables(null, "public", "after", null).next());
        }
        dataSource.close();
    }

    /**
     * Group 1 has no site and group 2 has site 7. So group_users row 1 can be backfilled from
     * group 2, but row 2 can never get a site.
     */
    @Test
    void groupUsersBackfillEndsWhenARowsGroupHasNoSite() throws Exception {
        try (Connection connection = connect("postgres", "postgres"); Statement statement = connection.createStatement()) {
            statement.execute("CREATE DATABASE group_users_backfill");
        }
        try (Connection connection = connect("group_users_backfill", "postgres"); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE groups (id int, site_id int); CREATE TABLE group_users (id int, group_id int, site_id int);"
                + "INSERT INTO groups VALUES (1, NULL), (2, 7); INSERT INTO group_users VALUES (1, 2, NULL), (2, 1, NULL)");
            // The migration must end even though row 2 stays without a site. The preemptive form
            // runs it on another thread and abandons it after 30 seconds, so a loop that never
            // ends fails the test instead of hanging it.
            assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> new Migration20200810221243BackfillSiteIdGroupUsers().migrate(connection));
            try (ResultSet rows = statement.executeQuery("SELECT site_id FROM group_users WHERE id = 1")) {
                rows.next();
                // Row 1 takes site 7 from group 2.
                assertEquals(7, rows.getInt(1));
            }
        }
    }

    @Test
    void indexLeftInvalidByAFailedConcurrentBuildIsRebuilt() throws Exception {
        try (Connection connection = connect("postgres", "postgres"); Statement statement = connection.createStatement()) {
            statement.execute("CREATE DATABASE invalid_index");
        }
        try (Connection connection = connect("invalid_index", "postgres"); Statement statement = connection.createStatement()) {
            // Two equal thumb_user values make the unique build below fail.
            statement.execute("CREATE TABLE workbooks (thumb_user int); INSERT INTO workbooks VALUES (1), (1)");
            // In PostgreSQL, a failed concurrent build leaves the index behind, marked invalid.
            // That is the state the migration starts from.
            assertThrows(SQLException.class, () -> statement.execute(
                "CREATE UNIQUE INDEX CONCURRENTLY index_workbooks_thumb_user ON workbooks (thumb_user)"));
            new Migration20210611103507indexWorkbooksThumbUser().migrate(connection);
            try (ResultSet rows = statement.executeQuery(
                "SELECT indisvalid FROM pg_index WHERE indexrelid = 'public.index_workbooks_thumb_user'::regclass")) {
                // The index must exist under its name and be marked valid after the migration.
                assertTrue(rows.next() && rows.getBoolean(1));
            }
        }
    }

    @Test
    void customizedViewsSharingAThumbnailEachGetACopyOfTheirView() throws Exception {
        try (Connection connection = connect("postgres", "postgres"); Statement statement = connection.createStatement()) {
            statement.execute("CREATE DATABASE shared_thumbnails");
        }
        try (Connection connection = connect("shared_thumbnails", "postgres"); Statement statement = connection.createStatement()) {
            // Repository data row 1 holds the view's content and row 2 the thumbnail shared by
            // customized views 1 and 2. Both bigserial ids start at 1, so the new rows the
            // migration adds have ids above 2.
            statement.execute("CREATE TABLE repository_data (id bigserial, content oid);"
                + "CREATE TABLE workbooks (repository_data_id int8, repository_extract_data_id int8);"
                + "CREATE TABLE datasources (repository_data_id int8, repository_extract_data_id int8);"
                + "CREATE TABLE views (id int, repository_data_id int8); CREATE TABLE metrics_data (repository_data_id int8);"
                + "CREATE TABLE sheet_images (data_storage_id int8); CREATE TABLE importable_tables (id int, name text);"
                + "CREATE TABLE customized_views (id int, view_id int, repository_data_id int8, repository_thumbnail_data_id int8);"
                + "INSERT INTO repository_data (content) VALUES (lo_from_bytea(0, 'view')), (lo_from_bytea(0, 'shared'));"
                + "INSERT INTO views VALUES (1, 1); INSERT INTO customized_views VALUES (1, 1, NULL, 2), (2, 1, NULL, 2)");
            new Migration20160713181535FixDuplicateCustomizedViewsThumbnailRepoItems().migrate(connection);
            // Only thumbnails in rows added by the migration are counted.
            try (ResultSet rows = statement.executeQuery("SELECT count(DISTINCT rd.id), min(convert_from(lo_get(rd.content), 'UTF8'))"
                + " FROM customized_views cv JOIN repository_data rd ON rd.id = cv.repository_thumbnail_data_id WHERE rd.id > 2")) {
                rows.next();
                // Two distinct new rows mean each customized view got its own thumbnail row.
                assertEquals(2, rows.getInt(1));
                // 'shared' sorts before 'view', so a minimum of 'view' shows that neither new row
                // holds the shared thumbnail's bytes.
                assertEquals("view", rows.getString(2));
            }
        }
    }

    @Test
    void siteExportLeavesOutTheTasksOfPersonalSpaceWorkbooks() throws Exception {
        try (Connection connection = connect("postgres", "postgres"); Statement statement = connection.createStatement()) {
            statement.execute("CREATE DATABASE personal_space_tasks");
        }
        try (Connection connection = connect("personal_space_tasks", "postgres"); Statement statement = connection.createStatement()) {
            // Workbook 1 is in project 5 and workbook 2 has no project; task 1 points at workbook
            // 1 and task 2 at workbook 2. custom_sql starts as NULL, so anything found there later
            // was written by the migration.
            statement.execute("CREATE TABLE exportable_tables (name text, custom_sql text); INSERT INTO exportable_tables VALUES ('tasks', NULL);"
                + "CREATE TABLE workbooks (id int, site_id int, project_id int);"
                + "CREATE TABLE datasources (id int, site_id int, project_id int, parent_workbook_id int);"
                + "CREATE TABLE views (id int, site_id int, workbook_id int, datasource_id int);"
                + "CREATE TABLE users (id int, site_id int); CREATE TABLE schedules (id int);"
                + "CREATE TABLE subscriptions (id int, site_id int, target_type text, target_id int, user_id int, schedule_id int);"
                + "CREATE TABLE tasks (id int, site_id int, schedule_id int, obj_id int, obj_type text);"
                + "CREATE SCHEMA export; CREATE TABLE export.tasks (LIKE tasks);"
                + "INSERT INTO workbooks VALUES (1, 1, 5), (2, 1, NULL); INSERT INTO schedules VALUES (1);"
                + "INSERT INTO tasks VALUES (1, 1, 1, 1, 'Workbook'), (2, 1, 1, 2, 'Workbook')");
            new Migration20210212103842ExcludePersonalSpaceContentFromSiteExportPart2().migrate(connection);
            try (ResultSet rows = statement.executeQuery("SELECT custom_sql FROM exportable_tables WHERE name = 'tasks'")) {
                rows.next();
                // The export SQL is run as the export job would, with its two placeholders filled:
                // the export schema and site 1.
                statement.execute(rows.getString(1).replace("#target_schema#", "export").replace("#site_id#", "1"));
            }
            try (ResultSet rows = statement.executeQuery("SELECT string_agg(id::text, ',') FROM export.tasks")) {
                rows.next();
                // Only task 1 is exported; the task on the workbook without a project is left out.
                assertEquals("1", rows.getString(1));
            }
        }
    }

    /** The service folder, its migration jars and its settings, as 002_com/src/main/node/repository.sh lays them out. */
    private static Path layOutService(Path root, Path node) throws IOException {
        // Creating the databasemaintenance subfolder also creates its parent, and getParent
        // returns services/SERVICE. That parent is the folder ServiceEnvironment reads from, while
        // the jars go into the subfolder.
        Path serviceDir = Files.createDirectories(root.resolve("services").resolve(SERVICE).resolve("databasemaintenance")).getParent();
        Path config = Files.createDirectories(root.resolve("config").resolve(SERVICE));
        // These folders match the roots named in environment.json below.
        for (String folder : List.of("cache", "crashdumps", "data", "logs", "temp")) {
            Files.createDirectories(root.resolve(folder));
        }
        // %1$s reuses the single root argument for every path.
        Files.writeString(root.resolve("services/environment.json"), String.format("{\"clusterId\":\"cluster1\",\"nodeId\":\"node1\","
            + "\"configName\":\"tabsvc\",\"roots\":{\"cache\":\"%1$s/cache\",\"configuration\":\"%1$s/config\",\"crashDump\":"
            + "\"%1$s/crashdumps\",\"data\":\"%1$s/data\",\"log\":\"%1$s/logs\",\"temp\":\"%1$s/temp\",\"installDir\":\"%1$s\","
            + "\"enableLegacyPaths\":false}}", root));
        Files.writeString(serviceDir.resolve("manifest.json"),
            "{\"baseName\":\"databasemaintenance\",\"displayName\":\"Database Maintenance\"}");
        Files.copy(node.resolve("connections.properties"), root.resolve("services/connections.properties"));
        for (String jar : List.of("tab-server-ruby-migrations-latest.jar", "workgroup-migrations.jar")) {
            Files.copy(Paths.get("target", jar), serviceDir.resolve("databasemaintenance").resolve(jar));
        }
        List<String> settings = new ArrayList<>();
        for (String file : List.of("workgroup.properties", "connections.properties")) {
            // Comment lines are dropped and blank lines are kept. The workgroup settings come
            // first, and a key found in both files appears twice.
            Files.readAllLines(node.resolve(file)).stream().filter(line -> !line.startsWith("#")).forEach(settings::add);
        }
        Files.write(config.resolve("databasemaintenance.properties"), settings);
        List<String> yaml = new ArrayList<>();
        // Only the first '=' becomes ': ', so a value that itself contains '=' keeps it. For
        // example, pgsql.port=8060 becomes pgsql.port: 8060.
        settings.forEach(line -> yaml.add(line.replaceFirst("=", ": ")));
        yaml.add("base.deploy.dir: " + root.resolve("data"));
        Files.write(config.resolve("workgroup.yml"), yaml);
        return serviceDir;
    }

    /** Hibernate's validation of every entity of the program's persistence unit, with the program's settings. */
    private static void validateEntities() {
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setUrl("jdbc:postgresql://127.0.0.1:" + s_port + "/workgroup");
        // The rails role is created by the service's first step, so this check must run after the
        // repository is built.
        dataSource.setUsername("rails");
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        factory.setPersistenceUnitName("workgroup");
        // The entity packages are the ones the program's own configuration scans.
        factory.setPackagesToScan(new DbConfig().jpaOptions().getPackagesToScan().toArray(new String[0]));
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        Properties properties = new Properties();
        properties.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQL9Dialect");
        // The program's ID-generator setting is used, so identifier mappings are checked as the
        // program uses them.
        properties.put("hibernate.id.new_generator_mappings", false);
        // With validate, Hibernate compares every mapped table and column with the database and
        // throws on any mismatch. It does this inside afterPropertiesSet, which fails the test.
        properties.put("hibernate.hbm2ddl.auto", "validate");
        factory.setJpaProperties(properties);
        factory.afterPropertiesSet();
        factory.destroy();
    }

    /**
     * Versions are stored as text and parsed to longs, so a non-numeric version throws
     * NumberFormatException. A TreeSet keeps the comparison order stable in failure messages.
     */
    private static Set<Long> recordedVersions(String database) throws SQLException {
        Set<Long> versions = new TreeSet<>();
        try (Connection connection = connect(database, "postgres"); Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT version FROM schema_migrations")) {
            while (rows.next()) {
                versions.add(Long.parseLong(rows.getString(1)));
            }
        }
        return versions;
    }

    private static Connection connect(String database, String user) throws SQLException {
        // The empty password works because initdb set trust authentication.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + s_port + "/" + database, user, "");
    }

    private static int freePort() throws IOException {
        // Port 0 makes the system pick a free port. The socket is closed again before the number
        // is returned, so the port is free for its real user.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void runAsPostgres(String... command) throws Exception {
        // runuser is put in front of the command only when the JVM runs as root; otherwise the
        // command runs as the current user.
        List<String> line = new ArrayList<>(ROOT ? List.of("runuser", "-u", "postgres", "--") : List.of());
        line.addAll(List.of(command));
        run(line.toArray(new String[0]));
    }

    private static void run(String... command) throws Exception {
        // Inherited streams put the command's output into the test log.
        Process process = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit fails the test, with the full command line as the message.
        assertEquals(0, process.waitFor(), String.join(" ", command));
    }
}
