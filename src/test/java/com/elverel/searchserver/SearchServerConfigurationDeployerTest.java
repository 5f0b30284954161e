package com.elverel.searchserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.service.discovery.StandardPort;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.discovery.ServiceRegistrationInfo;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deploying the search server's configuration in cloud mode with ZooKeeper ACLs on. */
class SearchServerConfigurationDeployerTest {

    private static final String IDENTITY = "searchserver_0.20241.0";
    private static final String SETTINGS = "searchserver.forcecloud: true\nfeatures.SolrZkACL: true\n"
            + "coordinationservice.hosts: zk1:2181\nsearchserver.zookeeper.chroot: /solr\n"
            + "searchserver.zookeeper.username: solrzk\nsearchserver.log.level: info\n"
            + "searchserver.javamemopts: -Xmx512m\nsearchserver.gcopts: -XX:+UseG1GC\nsearchserver.java_thread_stack_size: -Xss2m\n";

    @TempDir
    Path m_root;

    @Test
    void solrGetsTheZooKeeperPasswordFromAnOwnerOnlyFileNotFromTheCommandLine() throws Exception {
        TabServiceEnvironment env = makeEnvironment(SETTINGS + "searchserver.zookeeper.password: zkSecret7\n");
        // A file left by an earlier deploy, readable by all, is replaced.
        Path solrBin = Files.createDirectories(env.getServiceDir().resolve("solr-bin"));
        Path credentials = solrBin.resolve("zk-digest-credentials.properties");
        write(credentials, "zkDigestPassword=old\n");
        Files.setPosixFilePermissions(credentials, PosixFilePermissions.fromString("rw-r--r--"));

        deployer(env).deploy(true);

        String include = new String(Files.readAllBytes(solrBin.resolve("solr.in.sh")), StandardCharsets.UTF_8);
        assertTrue(include.contains("ZK_HOST=zk1:2181/solr"), include);
        assertTrue(include.contains("-DzkDigestCredentialsFile=" + credentials), include);
        assertFalse(include.contains("zkSecret7"), include);
        Properties stored = new Properties();
        try (Reader reader = Files.newBufferedReader(credentials, StandardCharsets.UTF_8)) {
            stored.load(reader);
        }
        assertEquals("solrzk", stored.getProperty("zkDigestUsername"));
        assertEquals("zkSecret7", stored.getProperty("zkDigestPassword"));
        assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(credentials));
    }

    @Test
    void refusesToDeployWithoutAZooKeeperPassword() throws Exception {
        TabServiceEnvironment env = makeEnvironment(SETTINGS);

        IllegalStateException e = assertThrows(IllegalStateException.class, () -> deployer(env).deploy(true));
        assertTrue(e.getMessage().contains("searchserver.zookeeper.password"), e.getMessage());
        assertFalse(Files.exists(env.getServiceDir().resolve("solr-bin/zk-digest-credentials.properties")));
    }

    private static SearchServerConfigurationDeployer deployer(TabServiceEnvironment env) {
        return new SearchServerConfigurationDeployer(env, new ServiceRegistrationInfo.Builder()
                .service("searchserver").host("node1").port(StandardPort.PRIMARY, 8983).port("stop", 8984).build());
    }

    /** The service, config, template and data folders of an installed search server, under m_root. */
    private TabServiceEnvironment makeEnvironment(String workgroupYml) throws Exception {
        Path services = Files.createDirectories(m_root.resolve("services"));
        Path serviceDir = Files.createDirectories(services.resolve(IDENTITY));
        Path config = Files.createDirectories(m_root.resolve("config").resolve(IDENTITY));
        Files.createDirectories(serviceDir.resolve("searchserver/tab-solr-extensions"));
        Files.createDirectories(serviceDir.resolve("templates/searchserver/cores"));
        Files.createDirectories(serviceDir.resolve("templates/searchserver/common"));
        Files.createDirectories(m_root.resolve("data/searchserver_0"));
        write(services.resolve("environment.json"), String.format("{\"clusterId\": \"cluster1\", \"nodeId\": \"node1\","
                + " \"configName\": \"tabsvc\", \"roots\": {\"cache\": \"%1$s/cache\", \"configuration\": \"%1$s/config\","
                + " \"crashDump\": \"%1$s/crashdumps\", \"data\": \"%1$s/data\", \"log\": \"%1$s/logs\","
                + " \"temp\": \"%1$s/temp\", \"installDir\": \"%1$s\", \"enableLegacyPaths\": false}}", m_root));
        write(serviceDir.resolve("manifest.json"), "{\"baseName\": \"searchserver\", \"displayName\": \"Search\"}");
        write(config.resolve("workgroup.yml"), workgroupYml);
        write(config.resolve("solr.xml"), "<solr/>");
        return TabServiceEnvironment.newEnvironment(ServiceEnvironment.newEnvironmentFromDirectory(serviceDir));
    }

    private static void write(Path file, String text) throws Exception {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
