/*
 * Checks that every locally installed package matching the configured version is also listed in
 * the package record each server node has published in ZooKeeper. perform waits for the ZooKeeper
 * connection, reads the server node map, and filters the local packages by version. It then passes
 * that list to validatePackagesForHost for each host id. validatePackagesForHost reads the host's
 * packages znode, parses it with Jackson, indexes the entries by name-and-version and tests
 * membership. The first host that lacks a package fails the check with a host-specific message
 * key, and any other error is wrapped in a generic verification failure.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;
import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.interfaces.IPackageRetriever;
import com.elverel.tabadmin.agent.services.Packages;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies that the locally installed packages of the configured version are
 * also installed on every server node.
 */
public class VerifyPackagesOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(VerifyPackagesOperation.class);
    private ZooKeeperWorker m_zkWorker;
    private ServerNodeStore m_serverNodeStore;
    private Supplier<TabadminZNodeLayout> m_zNodeLayoutSupplier;
    private ObjectMapper m_mapper;

    public VerifyPackagesOperation(InstallerConfiguration configuration,
                                   ServerNodeStore serverNodeStore,
                                   Supplier<TabadminZNodeLayout> zNodeLayoutSupplier,
                                   ZooKeeperWorker zookeeperWorker,
                                   ObjectMapper mapper) {
        super(configuration);
        m_beforePerformMessageKey = "upgrader.package_verification";
        m_performFailedMessageKey = configuration.isDowngrade() ?
            "upgrader.package_verification_failed_downgrade" :
            "upgrader.package_verification_failed";
        m_serverNodeStore = serverNodeStore;
        m_zNodeLayoutSupplier = zNodeLayoutSupplier;
        m_mapper = mapper;
        m_zkWorker = Preconditions.checkNotNull(zookeeperWorker, "zookeeperWorker must not be null");
    }

    /**
     * Returns true only if every entry of packagesToLookFor has a matching name-and-version key in
     * the host's published list, so extra packages on the host are ignored. An empty
     * packagesToLookFor always returns true. Read, parse and indexing errors propagate to the
     * caller.
     */
    protected boolean validatePackagesForHost(List<com.elverel.service.Package> packagesToLookFor, String hostId) throws Exception {
        String packagesZkPath = m_zNodeLayoutSupplier.get().getPackagesPath(hostId);
        ZNode<byte[]> node = m_zkWorker.getDataForPath(packagesZkPath);
        Packages packages = m_mapper.readValue(node.getData(), Packages.class);
        // Maps.uniqueIndex throws IllegalArgumentException when two published packages share a
        // name-and-version. perform then reports that as the generic verification error, not as an
        // out-of-date host.
        Map<String, com.elverel.service.Package> packageMap = Maps.uniqueIndex(packages.getPackages(),
                (pkg) -> pkg.getNameAndVersion());

        return packagesToLookFor.stream().allMatch(obj -> packageMap.containsKey(obj.getNameAndVersion()));
    }

    @Override
    public void perform() {
        try {
            s_logger.info("Verifying that all Tableau Server packages are installed");
            String versionToVerify = m_configuration.getVersion();

            // Blocks until ZooKeeper is connected, within the worker's configured timeout in
            // seconds, before any host's packages znode is read.
            m_zkWorker.waitForConnection(
                    1L, m_zkWorker.getZookeeperConnectionTimeoutInSecs(), TimeUnit.SECONDS);

            Map<String, Host> nodes = m_serverNodeStore.getServerNodes();

            List<com.elverel.service.Package> locallyInstalledPackages = IPackageRetriever.
                    getLocalPackages(m_configuration.getProperty("install.dir"));

            // The version comparison ignores case, so a configured "1.0-RC" matches a package
            // versioned "1.0-rc". If no local package matches, the list is empty and every host
            // passes.
            final List<com.elverel.service.Package> packagesToVerify = locallyInstalledPackages.stream()
                        .filter(p -> p.getVersion().equalsIgnoreCase(versionToVerify))
                    .collect(Collectors.toList());

            // Stops at the first host that fails, so only one out-of-date host is reported per
            // run.
            for (String host : nodes.keySet()) {
                if (!validatePackagesForHost(packagesToVerify, host)) {
                    String errorMessage = String.format(
                            "Host %s is not up to date with the new packages.",
                            host);

                    throw new PreFlightCheckException(errorMessage).setMessageKey(
                            "upgrader.package_verification.host_not_up_to_date").setMessageArgs(host);
                }
            }

        } catch (PreFlightCheckException ex) {
            // Rethrown unchanged so the host-specific message key is kept rather than replaced by
            // the generic catch below.
            throw ex;
        } catch (Exception ex) {
            // Covers connection waits, znode reads, parse failures and duplicate package keys.
            String errorMessage = "Error during verification of packages on all hosts.";
            throw new PreFlightCheckException(errorMessage, ex).setMessageKey(
                    "upgrader.package_verification.error");
        }
    }
}
