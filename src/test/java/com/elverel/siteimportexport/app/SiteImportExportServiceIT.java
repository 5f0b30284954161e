/*
 * Integration tests that talk to the running site import/export service through one Thrift client.
 * The client is opened in start and the server is closed in stop, so both tests share it. One test
 * locks and unlocks the default site. The other seeds a project and a workbook in the default site
 * and exports it. It then copies the zip into the import folder and runs the import steps in
 * order: startImport, applyMigrations, generateMappings and finishImport. Each later step takes
 * its names and directories from the ImportInfo that startImport returns.
 */
package com.elverel.siteimportexport.app;

import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.copyOfDefaultSite;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.servers.NodeServer;
import com.elverel.siteimportexport.endpoint.DatabaseSettings;
import com.elverel.siteimportexport.endpoint.GeneralSettings;
import com.elverel.siteimportexport.endpoint.ImportInfo;
import com.elverel.siteimportexport.endpoint.SiteImportExport;
import com.elverel.siteimportexport.endpoint.SiteImportExportException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.ZipFile;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The site import/export service started by server.sh on the node settings, against the repository that .ci/run
 * makes (PostgreSQL on 127.0.0.1:15432, its default site), answering the tree's Thrift client on
 * worker0.siteimportexport.port (19201).
 */
class SiteImportExportServiceIT {
    /**
     * siteExport writes its zip here. The import folder below is where the test copies that zip,
     * so startImport can be given only the bare file name.
     */
    private static final String EXPORTS = "target/node/siteimportexport/site_exports/";
    private static final String IMPORTS = "target/node/siteimportexport/site_imports/exports/";
    private static NodeServer s_server;
    private static SiteImportExport.Client s_client;

    @BeforeAll
    static void start() throws Exception {
        s_server = new NodeServer("siteimportexport");
        // The binary protocol wraps the transport that openThrift returns for port 19201, and both
        // tests reuse this one client.
        s_client = new SiteImportExport.Client(new TBinaryProtocol(s_server.openThrift(19201)));
    }

    @AfterAll
    static void stop() throws Exception {
        s_server.close();
    }

    /** The default site locked, refused a second lock, and put back in the state it had. */
    @Test
    void locksASiteAndPutsItBack() throws Exception {
        // The empty string is the url_namespace of the default site, as the SQL in the next test
        // also uses it; lockSite returns the state the site had before the lock.
        String originalState = s_client.lockSite("");
        try {
            assertEquals("active", originalState);
            // A site that is already locked must refuse a second lock with the service's
            // exception.
            assertThrows(SiteImportExportException.class, () -> s_client.lockSite(""));
        } finally {
            // Unlocking in finally puts the site back even if an assertion fails; otherwise the
            // default site would stay locked and every later lock would throw.
            s_client.unlockSite("", originalState);
        }
        // A fresh lock reporting "active" again shows that the unlock restored the earlier state
        // rather than leaving it locked.
        assertEquals("active", s_client.lockSite(""));
        s_client.unlockSite("", "active");
    }

    /**
     * The default site, with a project and a workbook in it, exported to a zip holding the workbook's row; its
     * import into another site loads it, brings it to the repository's migrations, maps its site to that site and
     * takes its rows in: the workbook with new ids, in the imported project that its projects_contents row names.
     */
    @Test
    void exportsASiteAndMapsItsImportToAnotherSite() throws Exception {
        DatabaseSettings db = new DatabaseSettings("workgroup", "public", "127.0.0.1", 15432);
        GeneralSettings settings = new GeneralSettings();
        settings.setOverwriteExportFile(true);
        settings.setSystemName("node1");
        try (Connection repository = connect()) {
            // Rows left by an earlier failed run are removed first, in the same order as the final
            // cleanup: workbooks, then projects, then the import site.
            update(repository, "delete from workbooks where name = ?", "IT workbook");
            update(repository, "delete from projects where name = ?", "IT project");
            update(repository, "delete from sites where url_namespace = ?", "itimport");
            // The select takes the default site's id, so the project belongs to that site; the
            // returned id links the workbook and later excludes this original project from the
            // check.
            int projectId = insert(repository, "insert into projects (id, name, lower_name, site_id, luid) select nextval('projects_id_seq'), "
                    + "?, ?, id, gen_random_uuid() from sites where url_namespace = '' returning id", "IT project", "it project");
            update(repository, "insert into workbooks (id, name, site_id, project_id, luid) select nextval('workbooks_id_seq'), "
                    + "?, id, ?, gen_random_uuid() from sites where url_namespace = ''", "IT workbook", projectId);
            // The target site gets the next id from sites_id_seq and is a copy of the default
            // site, with namespace itimport.
            copyOfDefaultSite(repository, insert(repository, "select nextval('sites_id_seq')"), "IT import", "itimport");
            try {
                s_client.siteExport("", "it_export", db, settings);

                try (ZipFile zip = new ZipFile(EXPORTS + "it_export.zip")) {
                    // The export carries its rows in export.sql; tabs around the name show that
                    // the workbook's name appears as a whole tab-separated field.
                    String sql = new String(zip.getInputStream(zip.getEntry("export.sql")).readAllBytes(), StandardCharsets.UTF_8);
                    assertTrue(sql.contains("\tIT workbook\t"));
                }
                // REPLACE_EXISTING keeps a rerun from failing on a zip that is already there.
                Files.copy(Paths.get(EXPORTS + "it_export.zip"), Paths.get(IMPORTS + "it_export.zip"), StandardCopyOption.REPLACE_EXISTING);
                ImportInfo info = s_client.startImport("itimport", "it_export.zip", db, settings);
                s_client.applyMigrations(info.getTempDbName());
                s_client.generateMappings("itimport", info.getWorkingDirectory(), db, settings);

                Path siteMapping = Paths.get(info.getMappingDirectory(), "mappingsSiteMapper.csv");
                assertEquals("\"\",itimport", Files.readAllLines(siteMapping).get(1));

                s_client.finishImport("itimport", info.getWorkingDirectory(), db, settings, false);
                // The workbook must sit in a project other than the seeded one and must also have
                // a projects_contents row naming that same project, so only the imported copy
                // matches.
                try (PreparedStatement query = repository.prepareStatement("select p.name from workbooks w "
                        + "join projects p on p.id = w.project_id and p.id <> ? join projects_contents pc "
                        + "on pc.content_id = w.id and pc.content_type = 'workbook' and pc.project_id = p.id where w.name = ?")) {
                    query.setInt(1, projectId);
                    query.setString(2, "IT workbook");
                    ResultSet imported = query.executeQuery();
                    assertTrue(imported.next());
                    assertEquals("IT project", imported.getString(1));
                }
            } finally {
                // Deleting by name also removes the imported copies, because they carry the same
                // workbook and project names as the seeded rows.
                update(repository, "delete from workbooks where name = ?", "IT workbook");
                update(repository, "delete from projects where name = ?", "IT project");
                update(repository, "delete from sites where url_namespace = ?", "itimport");
            }
        }
    }
}
