/*
 * Publishes this host's installed packages to a per-host ZooKeeper node and publishes again
 * whenever an entry appears in or disappears from the packages directory. After injection it
 * starts its ZooKeeper worker, registers a file-system watch for create and delete events on the
 * packages root, and hands processEvents to a single daemon thread. That loop reports once after
 * waiting for a connection, then blocks on the watch service and reports for each create or delete
 * event. Each report lists the local packages, wraps them with the host id, and writes them as
 * pretty-printed JSON together with the node version read just before.
 */
package com.elverel.tabadmin.agent.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.service.NodeInfoProvider;
import com.elverel.tabadmin.agent.interfaces.IPackageRetriever;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/*
 * This class watches the packages directory and whenever a package
 * is added or deleted, it writes the list of packages to zookeeper.
 */
@Component
public class InstalledPackagesReporter
{
    private static Logger s_logger =
            LoggerFactory.getLogger(InstalledPackagesReporter.class);
    private static final String INSTALL_DIR_CONFIG_NAME = "install.dir";

    private final IConfiguration m_config;
    private final ExecutorService m_executor;
    private final TabadminZNodeLayout m_zNodeLayout;
    private final ZooKeeperWorker m_zkWorker;
    private final NodeInfoProvider m_nodeInfoProvider;
    private final ObjectMapper m_mapper;
    /**
     * Worked out once from the node identifier at construction, so this instance always writes the
     * same path.
     */
    private final String m_packagesZkPath;

    private WatchService m_watchService;
    /**
     * Held only from registration; events are taken through the watch service itself.
     */
    private WatchKey m_watchKey;

    @Autowired
    public InstalledPackagesReporter(IConfiguration config,
            NodeInfoProvider nodeInfoProvider,
            TabadminZNodeLayout zNodeLayout,
            ZooKeeperConnection zkConnection,
            ObjectMapper mapper)
    {
        m_config = config;
        m_zNodeLayout = zNodeLayout;
        m_nodeInfoProvider = nodeInfoProvider;
        m_packagesZkPath = m_zNodeLayout.getPackagesPath(nodeInfoProvider.getUniqueNodeIdentifier());
        m_zkWorker = new ZooKeeperWorker(zkConnection);
        m_mapper = mapper;
        m_executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
                .setNameFormat("InstalledPackagesReporter")
                .setDaemon(true).build());
    }

    @PreDestroy
    void shutdown()
    {
        // shutdownNow interrupts the loop thread, whose blocked take() then throws
        // InterruptedException, so processEvents returns.
        m_executor.shutdownNow();
        m_zkWorker.stop();
        if (m_watchService != null)
        {
            try
            {
                // After closing, a take() still in progress or called later throws
                // ClosedWatchServiceException, which processEvents does not catch, so the task
                // ends.
                m_watchService.close();
            }
            catch (IOException e)
            {
                s_logger.warn("Failed to close the packages directory watch service.", e);
            }
        }
    }

    @PostConstruct
    @Lazy
    public void initialize() throws Exception
    {
        final Path packagesDir = IPackageRetriever.getPackagesRoot(m_config.getProperty(INSTALL_DIR_CONFIG_NAME));
        s_logger.info("Starting InstalledPackageReporter for directory {}",
                    packagesDir.toString());

        // The worker is started before the loop is submitted because processEvents first waits on
        // its connection.
        m_zkWorker.start();

        m_watchService = FileSystems.getDefault().newWatchService();
        // Only direct entries of packagesDir are watched, not nested changes, and modifications
        // are not registered, so only adding or removing a package entry triggers a report.
        m_watchKey = packagesDir.register(m_watchService,
                                          StandardWatchEventKinds.ENTRY_CREATE,
                                          StandardWatchEventKinds.ENTRY_DELETE);

        // Running the endless loop on the executor lets initialize return instead of blocking bean
        // startup.
        m_executor.submit(() -> processEvents());
    }

    protected void processEvents()
    {
        // A failed first report, a connection timeout included, is only logged; the loop still
        // starts, so the next package change tries again.
        try
        {
            // Report current set
            m_zkWorker.waitForConnection(1L, m_zkWorker.getZookeeperConnectionTimeoutInSecs(), TimeUnit.SECONDS);
            reportInstalledPackages();
        }
        catch (Exception e)
        {
            s_logger.warn("Failed to report Installed packages at start.", e);
        }

        while (true)
        {
            WatchKey key;
            try
            {
                // take blocks until a key is signalled; an interrupt from shutdownNow is the
                // normal way out.
                key = m_watchService.take();
            }
            catch (InterruptedException x)
            {
                return;
            }

            // Each event triggers a full report, so a burst of n changes writes the node n times.
            // OVERFLOW events match neither branch and report nothing.
            for (WatchEvent<?> event: key.pollEvents())
            {
                WatchEvent.Kind<?> kind = event.kind();

                try
                {
                    // reset puts the key back in the ready state; without it the key would not be
                    // signalled again and no further events would arrive.
                    key.reset();
                    // pickup any new packages
                    if (kind == StandardWatchEventKinds.ENTRY_CREATE)
                    {
                        s_logger.info("A package was added. Reporting..");
                        reportInstalledPackages();
                    }
                    else if (kind == StandardWatchEventKinds.ENTRY_DELETE)
                    {
                        s_logger.info("A package was removed. Reporting..");
                        reportInstalledPackages();
                    }
                } catch (Exception ex)
                {
                    s_logger.error("Failed to report Installed packages after receiving a package add/delete event.", ex);
                }
            }
        }
    }

    protected void reportInstalledPackages() throws Exception
    {
        // Stays -1 when the node does not exist; otherwise it holds the node's current stat
        // version, which goes with the write below.
        int version = -1;
        if (m_zkWorker.zkPathExists(m_packagesZkPath))
        {
            ZNode<byte[]> node = m_zkWorker.getDataForPath(m_packagesZkPath);
            version = node.getStat().getVersion();
        }

        List<com.elverel.service.Package> installedPackages =
                IPackageRetriever.getLocalPackages(m_config.getProperty(INSTALL_DIR_CONFIG_NAME));

        Packages.Builder packageBuilder = new Packages.Builder();
        Packages packages = packageBuilder.withHostId(m_nodeInfoProvider.getUniqueNodeIdentifier())
                .withPackages(installedPackages)
                .build();

        byte[] bytes = m_mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(packages);
        // The whole package list is written each time, replacing the previous content rather than
        // applying a single add or remove.
        m_zkWorker.createOrSetDataForPath(m_packagesZkPath,
                                          bytes,
                                          version);
    }
}
