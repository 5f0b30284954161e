package com.elverel.tabadmin.agent.services;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.service.Package;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.services.events.PackageCleanerEvent;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.exceptions.BootstrapperException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Manages one of the services remote packages present on disk.
 */
@Component
public class RemoteServicePackagesCleaner {

    /**
     * Any package folder whose name contains this tag counts as marked for deletion. The constant
     * is package-visible so classes in this package can share it.
     */
    static final String FILE_TO_DELETE_NAME_TAG    = "ToDelete";
    private static final Logger LOGGER             = LoggerFactory.getLogger(RemoteServicePackagesCleaner.class);

    private final EventBus m_eventBus;
    private final Path m_packageFolder;
    private final Path m_servicesRoot;

    private final ServiceStateFileSink m_serviceStateFileSink;
    private IConfiguration m_configuration;

    /**
     * Constructs the package cleaner
     * @param eventBus the message bus for this host
     * @param configuration configuration
     * @param serviceState the sink holding the current state of the services
     */
    @Autowired
    public RemoteServicePackagesCleaner(@Qualifier("inputStateChanges") final EventBus eventBus,
                                        final IConfiguration configuration,
                                        final ServiceStateFileSink serviceState) throws BootstrapperException
    {
        Preconditions.checkNotNull(eventBus);
        Preconditions.checkNotNull(configuration);

        m_eventBus = eventBus;

        // Layout is <data.dir>/data/<config.name>/services. Each service's environment lives in a
        // subfolder named by ServiceIdentity.toString().
        m_servicesRoot = Paths.get(configuration.getProperty("data.dir"), "data",
                configuration.getProperty("config.name"), "services");

        m_configuration = configuration;
        // Normalized <install.dir>/packages; its direct subfolders are the candidates for cleanup.
        m_packageFolder =  Paths.get(m_configuration.getProperty("install.dir")).resolve("packages").normalize();
        m_serviceStateFileSink = serviceState;
        // Events reach the handler as soon as this bean is built. The registration is removed in
        // shutdown().
        m_eventBus.register(this);
        LOGGER.debug("Service package folder set to: {}", m_packageFolder);
    }

    /**
     * Process the shutdown of the cleaner.
     */
    @PreDestroy
    void shutdown() {
        m_eventBus.unregister(this);
    }

    /**
     *  Given a set of service versions and packages that are currently installed returns
     *  a set of packages that need to be cleaned up.
     *
     * @param installedPackages all services packages on this node
     * @param versionsInUse set of versions that is currently in use
     * @return set of services packages to be deleted
     */
    private Set<File> getPackagesToClean(final File[] installedPackages, final Set<String> versionsInUse) {
        // build a set that only contains packages that are no longer being referenced by any service
        final Set<File> packagesToClean = new HashSet<>();
        // Copied because removeIf on the fixed-size Arrays.asList view throws
        // UnsupportedOperationException. A folder survives only if its name equals an in-use entry
        // exactly.
        List<File> installedList = new ArrayList<>(Arrays.asList(installedPackages));
        installedList.removeIf(f -> versionsInUse.contains(f.getName()));

        // collect package folders previously marked for deletion first,
        // then the remaining unreferenced package folders
        installedList.stream().
                filter(f -> f.getName().contains(FILE_TO_DELETE_NAME_TAG)).forEach(f -> packagesToClean.add(f));
        installedList.stream().
                filter(f -> !f.getName().contains(FILE_TO_DELETE_NAME_TAG)).forEach(f -> packagesToClean.add(f));

        return packagesToClean;
    }

    /**
     *  Gets the services currently installed
     * @return A set with the identities of the installed services
     */
    private Set<ServiceIdentity> getInstalledServices() {
        Set<ServiceIdentity> installedServices = m_serviceStateFileSink.getServicesCurrentState().keySet();

        String installedServicesStr = installedServices.stream().
                map(ServiceIdentity::toString)
                .collect(Collectors.joining(" "));

        LOGGER.debug("The following services are currently installed: {}", installedServicesStr);

        return m_serviceStateFileSink.getServicesCurrentState().keySet();
    }

    /**
     *  Returns the package versions used by the given services
     * @param services Set of services to get package versions
     * @return Set of package names currently in use
     */
    private Set<String> getAllPackageVersionsCurrentlyInUse(Set<ServiceIdentity> services) {
        Set<String> currentVersions = new HashSet<>();
        for (ServiceIdentity service : services) {
            // Each service manifest is read from disk. A failure here ends the whole run in the
            // handler's catch before anything is deleted.
            final ServiceEnvironment serviceEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(m_servicesRoot.resolve(service.toString()));

            Set<String> packageVersions = serviceEnvironment.getManifest().getPackages()
                    .stream()
                    .map(Package::getNameAndVersion)
                    .distinct()
                    .collect(Collectors.toSet());

            currentVersions.addAll(packageVersions);
        }

        LOGGER.debug("The following package versions are currently in use: {}", String.join(" ", currentVersions));

        return currentVersions;
    }

    /**
     *  This method gets all the packages currently installed.
     * @return List of File[]
     */
    private File[] getAllInstalledPackages() {
        // Only directories are listed. listFiles returns null when the folder is missing or
        // unreadable, and the resulting exception is logged by the handler.
        return m_packageFolder.toFile().listFiles(
                pathname -> pathname.isDirectory());
    }

    /**
     * Deletes package folders that are not in use anymore.
     */
    private void cleanupAllPackages() throws IOException {

        // get list of all currently installed services packages versions
        // eg Qt-4.8.5_windows, general-purpose-2.4.0_windows
        Set<ServiceIdentity> installedServices = getInstalledServices();

        Set<String> versionsInUse = null;

        versionsInUse = getAllPackageVersionsCurrentlyInUse(installedServices);

        // An empty in-use set skips deletion entirely. With no installed services, or manifests
        // listing no packages, every package folder stays.
        if (versionsInUse != null && !versionsInUse.isEmpty()) {
            File[] installedPackages = getAllInstalledPackages();
            final Set<File> packagesToClean = getPackagesToClean(installedPackages, versionsInUse);
            for (File p : packagesToClean) {
                LOGGER.info("Cleaning package {}", p.getName());
                // Deletes recursively. An IOException stops the loop, and the remaining folders
                // are left for the next event.
                FileUtils.deleteDirectory(p);
            }
        }
    }

    /**
     * Handles the package cleaner event
     * @param event the package cleaner event
     */
    @Subscribe
    public void handlePackageCleanerEvent(PackageCleanerEvent event) {
        // Clean up all packages present in install.dir that are not used by any installed service
        try {
            // Every exception is logged and swallowed here, so the bus sees no failure. The next
            // scheduled event tries again.
            cleanupAllPackages();
        }
        catch (Exception ex) {
            LOGGER.warn("Exception raised while trying to handle package cleaner event.", ex);
        }
    }
}
