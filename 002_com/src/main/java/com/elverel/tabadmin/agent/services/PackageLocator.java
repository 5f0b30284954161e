/*
 * Maps a batch of packages to local directories and merges concurrent requests for the same
 * package. Each lookup runs on a shared pool. Futures still running are kept in a concurrent map
 * keyed by package, so a caller asking for a package already being fetched reuses that future
 * instead of starting another. A lookup uses the directory under "install.dir" if it exists.
 * Otherwise it falls back to the successor given to setSuccessor, or throws if there is none.
 * findPackages blocks until every requested future completes.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elverel.service.Package;
import com.elverel.tabadmin.agent.interfaces.IPackageRetriever;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to find Services Packages in repository management
 */
public class PackageLocator
{
    /**
     * With zero core threads, no thread limit and a SynchronousQueue that stores no tasks, each
     * submit goes to an idle thread or starts a new one. Threads left idle for 60 seconds are
     * discarded.
     */
    private static final ThreadPoolExecutor EXECUTOR_SERVICE =
            new ThreadPoolExecutor(0,
                    Integer.MAX_VALUE,
                    60L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());

    /**
     * Guava's exiting wrapper makes the pool threads daemons and adds a shutdown hook, so they do
     * not keep the JVM alive. The listening decorator makes submit return ListenableFuture, which
     * the callbacks below need.
     */
    private static final ListeningExecutorService LISTENING_EXECUTOR_SERVICE =
            MoreExecutors.listeningDecorator(MoreExecutors.getExitingExecutorService(EXECUTOR_SERVICE));


    private static Logger s_logger = LoggerFactory.getLogger(PackageLocator.class);

    private IPackageRetriever m_successor;
    private final IConfiguration m_config;
    /**
     * An entry lives only from submission until its future completes. Completed results are not
     * cached, so a later call runs retrieve again.
     */
    private final ConcurrentHashMap<Package, ListenableFuture<Path>> m_requestsInProgress =
            new ConcurrentHashMap<>();

    /**
     * Creates a new PackageLocator instance
     * @param config The configuration management configuration
     */
    public PackageLocator(final IConfiguration config)
    {
        m_config = config;
    }

    /**
     * Find a collection of packages in the repository
     * @param packages A collection of packages to be retrieved
     * @return A map of retrieved services packages indexed as the corresponding packageparam
     * @throws Exception If something goes wrong
     */
    public Map<Package, Path> findPackages(final Collection<Package> packages) throws Exception {
        s_logger.info("Find packages {}", packages);
        final Map<Package, ListenableFuture<Path>> packageFutures = Maps.newHashMap();

        for (final Package pkg : packages) {
            // computeIfAbsent is atomic on ConcurrentHashMap, so only the first caller for a
            // package submits a task. Callers arriving while it runs receive the same future.
            final ListenableFuture<Path> future =
                    m_requestsInProgress.computeIfAbsent(pkg, (p) -> LISTENING_EXECUTOR_SERVICE.submit(() -> retrieve(p)));

            packageFutures.put(pkg, future);

            // directExecutor runs the callback on the thread that completes the future. If the
            // future is already done, it runs at once on this thread.
            Futures.addCallback(
                    future,
                    new FutureCallback<Path>()
                    {
                        @Override
                        public void onSuccess(final Path path)
                        {
                            // The two-argument remove deletes the entry only while it still maps
                            // to this future. A newer request for the same package is therefore
                            // not evicted.
                            m_requestsInProgress.remove(pkg, future);
                        }

                        @Override
                        public void onFailure(final Throwable thrown)
                        {
                            s_logger.error("Failed to fetch package {} version {}", pkg.getName(), pkg.getVersion(), thrown);
                            m_requestsInProgress.remove(pkg, future);
                        }
                    },
                    MoreExecutors.directExecutor());
        }

        final Map<Package, Path> packagePaths = new HashMap<>();

        // get() blocks. If any retrieval fails, it throws ExecutionException, so the caller gets
        // no partial map.
        for (final Package pkg : packageFutures.keySet())
        {
            packagePaths.put(pkg, packageFutures.get(pkg).get());
        }

        return packagePaths;
    }

    /**
     * Sets the successor of this service package retriever in the chain of retriever for the chain of responsibility design pattern
     * @param successor The successor of this delegate
     */
    public void setSuccessor(final IPackageRetriever successor)
    {
        m_successor = successor;
    }

    private Path retrieve(Package pkg) throws Exception {
        final Path dir = IPackageRetriever.getLocalPath(m_config.getProperty("install.dir"), pkg);

        if (!Files.exists(dir)) {
            // Chain of responsibility: a missing local directory passes the request to the next
            // retriever.
            if (m_successor != null)
            {
                return m_successor.retrieve(pkg);
            }
            else
            {
                throw new IllegalStateException(
                        String.format("Unable to retrieve package %s version %s. File does not exist: %s",
                                pkg.getName(),
                                pkg.getVersion(),
                                dir.toAbsolutePath()));
            }
        }
        return dir;
    }
}
