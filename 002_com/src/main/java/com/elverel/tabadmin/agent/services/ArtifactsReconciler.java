/*
 * Brings the manifests and packages under the install directory in line with the cluster's
 * artifact state. Artifact-change events arrive on the injected event bus. When the
 * artifacts_reconciler.enabled property parses as true and the event carries data, the work goes
 * to one daemon executor thread, so runs happen one at a time in arrival order and never on the
 * posting thread. Each run reconciles manifests first, then packages: entries the cluster wants
 * but the host lacks are retrieved, and local entries the cluster no longer lists are deleted. A
 * failure in one phase is logged and does not stop the other.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.service.Package;
import com.elverel.tabadmin.agent.interfaces.IPackageRetriever;
import com.elverel.tabadmin.agent.services.events.ArtifactsChangedEvent;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Reconciles packages and manifests per cluser-level artifacts state.
 * 
 * Discovers and retrieves missing packages and manifests.
 * Removes unused (obsolete) packages and manifests.
 *
 */
@Component
public final class ArtifactsReconciler
{
    private static Logger s_logger = LoggerFactory.getLogger(ArtifactsReconciler.class);

    private final IConfiguration m_config;

    private final EventBus m_eventBus;
    private final ServiceManifestLocator m_serviceManifestLocator;
    private final PackageLocator m_packageLocator;
    /**
     * Single-threaded, so two reconcile runs never overlap on the install directory; the daemon
     * thread does not keep the JVM alive on its own.
     */
    private final ExecutorService m_executor;

    @Autowired
    public ArtifactsReconciler(IConfiguration config,
                               @Qualifier(value = "inputStateChanges") EventBus eventBus,
                               ServiceManifestLocator serviceManifestLocator,
                               PackageLocator packageLocator)
    {
        m_config = config;
        m_eventBus = eventBus;
        m_serviceManifestLocator = serviceManifestLocator;
        m_packageLocator = packageLocator;
        m_executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
                .setNameFormat("ArtifactsReconcilerExecutor")
                .setDaemon(true).build());
        // Registering in the constructor means events can reach handleArtifactsChange as soon as
        // the bean exists; shutdown undoes this before stopping the executor.
        m_eventBus.register(this);
    }

    @PreDestroy
    void shutdown()
    {
        m_eventBus.unregister(this);
        // shutdownNow interrupts a running reconcile and discards queued ones, so a pending change
        // may stay unapplied until a later event arrives.
        m_executor.shutdownNow();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void handleArtifactsChange(ArtifactsChangedEvent event)
    {
        // The flag is read on every event, so changing the property takes effect without a
        // restart. Boolean.parseBoolean returns true only for "true" in any case, so null or any
        // other text disables reconciliation.
        if (!isEnabled())
        {
            s_logger.debug("Reconciliation is disabled - ignoring event.");
            return;
        }
        Artifacts artifacts = event.getData();
        // A null payload leaves local files as they are; nothing is deleted for a removed
        // artifacts node.
        if (artifacts == null)
        {
            s_logger.warn("artifacts node has been deleted - ignoring event.");
            return;
        }
        // submit returns at once. Any exception escaping reconcile would only be stored in the
        // discarded Future, so reconcile logs its own IOExceptions.
        m_executor.submit(() -> reconcile(artifacts));
    }

    boolean isEnabled()
    {
        return Boolean.parseBoolean(m_config.getProperty("artifacts_reconciler.enabled"));
    }

    /**
     * Each phase has its own try block, so a manifest IOException still lets packages be
     * reconciled.
     */
    void reconcile(Artifacts artifacts)
    {
        try
        {
            reconcileManifests(artifacts.getManifests());
        } catch (IOException e)
        {
            s_logger.error("Failed to reconcile manifests", e);
        }

        try
        {
            reconcilePackages(artifacts.getPackages());
        } catch (IOException e)
        {
            s_logger.error("Failed to reconcile packages", e);
        }
    }

    /**
     * Compares the cluster's (service name, version) pairs with the manifests found under
     * install.dir, matching them with ServiceManifestParams.equals. Example: cluster {A:1, B:2}
     * and local [A:1, C:3] give this result: A:1 matches and is taken off the local list, B:2 is
     * retrieved, and C:3 is left over and deleted.
     */
    void reconcileManifests(SetMultimap<String, String> clusterManifests) throws IOException
    {
        s_logger.debug("Reconciling manifests.");

        final String installDir = m_config.getProperty("install.dir");
        final List<ServiceManifestParams> localManifests =
                m_serviceManifestLocator.getLocalManifests(installDir);

        // Find missing manifests and retrieve them.
        clusterManifests.entries().forEach(entry -> {
            ServiceManifestParams manifest = new ServiceManifestParams(entry.getKey(), entry.getValue());
            // List lookups are linear, so this diff costs about cluster size times local size
            // comparisons.
            if (localManifests.contains(manifest))
            {
                localManifests.remove(manifest); // already exists - removing from list enables later deletion of obsolete manifests.
            } else
            {
                try
                {
                    // Catching Throwable for each entry keeps one failed retrieval from ending the
                    // loop over the remaining entries.
                    m_serviceManifestLocator.retrieve(manifest);
                } catch (Throwable t)
                {
                    s_logger.error("Failed to retrieve missing manifest for service {} version {}",
                                   manifest.getServiceName(), manifest.getVersion(), t);
                }
            }
        });

        // The remaining manifests are not needed in the cluster anymore. 
        localManifests.forEach(manifest -> {
            Path path = m_serviceManifestLocator.getLocalPath(installDir, manifest);
            s_logger.info("Deleting obsolete manifest file {}", path);
            try
            {
                // Files.delete throws if the path is already gone or is a non-empty directory; the
                // error is logged and the next manifest is still tried.
                Files.delete(path);
            } catch (Exception e)
            {
                s_logger.error("Failed to delete obsolete manifest file {}", path, e);
            }
        });
    }

    /**
     * Does the same diff for packages with list set-difference on Package equality: missing =
     * cluster − local, obsolete = local − cluster. Example: cluster [p:1, q:2] and local [p:1,
     * r:5] give missing [q:2] and obsolete [r:5].
     */
    void reconcilePackages(SetMultimap<String, String> clusterPackageNameAndVersions) throws IOException
    {
        final String installDir = m_config.getProperty("install.dir");
        final List<Package> localPackages = IPackageRetriever.getLocalPackages(installDir);
        final List<Package> clusterPackages = clusterPackageNameAndVersions.entries().stream()
                .map(entry -> new Package.Builder(entry.getKey(), entry.getValue()).build())
                .collect(Collectors.toList());

        s_logger.info("Reconciling packages.  Cluster packages {}.  Local packages {}", 
                      clusterPackages, localPackages);

        // Packages in the cluster state that are not present locally
        List<Package> missingPackagesToRetrieve = new ArrayList<Package>(clusterPackages);
        missingPackagesToRetrieve.removeAll(localPackages);

        List<Package> obsoleteLocalPackagesToRemove = new ArrayList<Package>(localPackages);
        // Both differences are taken before any retrieval, so packages fetched in this run are
        // never candidates for deletion.
        obsoleteLocalPackagesToRemove.removeAll(clusterPackages);
        
        // Retrieve missing packages
        try
        {
            // All missing packages go to the locator in one call, so one exception stands for the
            // whole batch and only its message is logged; the deletions below still run.
            m_packageLocator.findPackages(missingPackagesToRetrieve);
        } catch (Exception e)
        {
            s_logger.warn("Failed to retrieve one or more of the missing packages {}.  Error message {}", 
                           missingPackagesToRetrieve, e.getMessage());
        }
        // Remove obsolete packages
        obsoleteLocalPackagesToRemove.forEach(pkg -> {
            Path path = IPackageRetriever.getLocalPath(installDir, pkg);
            s_logger.info("Deleting obsolete package directory {}", path);
            try
            {
                // deleteDirectory removes the package directory recursively. Each failure is
                // logged separately so the other obsolete packages are still removed.
                FileUtils.deleteDirectory(path.toFile());
            } catch (Throwable e)
            {
                s_logger.error("Failed to delete obsolete package directory {}", path, e);
            }
        });
    }
}
