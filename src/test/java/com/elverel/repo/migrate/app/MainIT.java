package com.elverel.repo.migrate.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.core.configuration.spring.AppConfigSpringEnvironmentAdapter;
import com.elverel.servers.ServerNode;
import com.elverel.tdfs.client.FileStoreService;
import com.elverel.testsupport.LoopbackPostgres;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * The repository migrator as its README row starts it (Main, the node settings), with the repository
 * kept in the file store (repository.type TDFSBasedRepository, whose latest repository version is 5),
 * against a PostgreSQL of its own that holds the two tables the migrator reads and writes.
 */
class MainIT {
    private static LoopbackPostgres repository;

    @BeforeAll
    static void startRepository() throws Exception {
        repository = new LoopbackPostgres();
        repository.execute("CREATE TABLE global_settings (id serial PRIMARY KEY, name varchar(255) UNIQUE NOT NULL,"
                + " setting_type varchar(255), value text, default_value text, created_at timestamp, updated_at timestamp)",
                "CREATE TABLE repository_data (id bigserial PRIMARY KEY, name varchar(255), content oid,"
                + " type varchar(255), tracking_id varchar(255), kind varchar(255), created_at timestamp)");
        Path settings = Files.createTempFile("workgroup", ".properties");
        Files.write(settings, (new String(Files.readAllBytes(Paths.get("002_com/src/main/node/workgroup.properties")),
                StandardCharsets.UTF_8) + "\nrepository.type=TDFSBasedRepository\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("config.properties", settings.toUri().toString());
        System.setProperty("connections.properties", repository.connectionsProperties().toUri().toString());
    }

    @AfterAll
    static void stopRepository() throws Exception {
        repository.stop();
    }

    @BeforeEach
    void emptyRepository() throws Exception {
        repository.execute("DELETE FROM global_settings", "DELETE FROM repository_data");
    }

    @Test
    void aFreshRepositoryIsRecordedAtTheLatestVersion() throws Exception {
        Main.start();

        assertEquals("5", query("SELECT value FROM global_settings WHERE name = 'repository version'"));
    }

    @Test
    void contentTheFileStoreDoesNotTakeStaysAndTheRepositoryStaysAtVersion4() throws Exception {
        repository.execute("INSERT INTO global_settings (name, setting_type, value) VALUES ('repository version', 'integer', '4')",
                "INSERT INTO repository_data (name, tracking_id, content) VALUES ('a', 'a1', lo_from_bytea(0, 'hello'))");

        Main.start();

        assertEquals("4", query("SELECT value FROM global_settings WHERE name = 'repository version'"));
        assertEquals("hello", query("SELECT convert_from(lo_get(content), 'UTF8') FROM repository_data"));
    }

    @Test
    void contentMovesToTheFileStoreAndTheRepositoryToVersion5(@TempDir Path root) throws Exception {
        repository.execute("INSERT INTO global_settings (name, setting_type, value) VALUES ('repository version', 'integer', '4')",
                "INSERT INTO repository_data (name, tracking_id, content) VALUES ('a', 'a1', lo_from_bytea(0, 'hello'))");
        String settings = System.getProperty("config.properties");
        String connections = System.getProperty("connections.properties");
        try (ServerNode node = new ServerNode(root)) {
            node.service("filestore", "worker_id: 0\n");
            AbstractApplicationContext fileStore = com.elverel.tdfs.filestore.app.Main.loadApplicationContext();
            try {
                // the migrator on the node's settings (its file store) and this test's repository
                node.write("migrator.properties", Files.readString(root.resolve("workgroup.properties"))
                        + "\nrepository.type=TDFSBasedRepository\n");
                System.setProperty("config.properties", root.resolve("migrator.properties").toUri().toString());
                System.setProperty("connections.properties", connections);

                Main.start();

                assertEquals("5", query("SELECT value FROM global_settings WHERE name = 'repository version'"));
                assertEquals("t", query("SELECT content IS NULL FROM repository_data"));
                new FileStoreService(new AppConfigSpringEnvironmentAdapter((ConfigurableEnvironment) fileStore.getEnvironment()))
                        .downloadFolder("a1", "repository", root.resolve("download").toFile(), null);
                assertEquals("hello", Files.readString(root.resolve("download/a1/a1"), StandardCharsets.UTF_8));
            } finally {
                fileStore.close();
                System.setProperty("config.properties", settings);
                System.setProperty("connections.properties", connections);
            }
        }
    }

    private static String query(String sql) throws Exception {
        try (Connection c = repository.connect("workgroup", "rails"); Statement s = c.createStatement();
             ResultSet r = s.executeQuery(sql)) {
            assertTrue(r.next(), sql);
            return r.getString(1);
        }
    }
}
