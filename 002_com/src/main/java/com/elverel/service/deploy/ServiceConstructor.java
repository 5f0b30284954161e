package com.elverel.service.deploy;

import com.elverel.service.Package;
import com.elverel.service.ServiceActions;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceManifest;
import com.elverel.service.Services;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a service instance's directory under the environment root, links the packages it runs
 * from into it, and runs its install and enable actions.
 */
public class ServiceConstructor
{
    private static final Logger s_logger = LoggerFactory.getLogger(ServiceConstructor.class);

    private final IFileSystemDirectoryLinker m_linker;

    public ServiceConstructor(IFileSystemDirectoryLinker linker)
    {
        m_linker = linker;
    }

    /**
     * Creates {@code <environmentRoot>/<name>_<instanceId>.<version>}, copies the service manifest
     * into it and creates the environment's folders (config, data, logs, temp, crash dumps, cache).
     */
    public ServiceEnvironment createInstance(Path environmentRoot, ServiceManifest manifest, int instanceId,
                                             String version, Path manifestPath)
    {
        String directoryName = ServiceIdentity.getDirectoryName(manifest.getBaseName(), instanceId, version);
        Path serviceDirectory = environmentRoot.resolve(directoryName);
        try
        {
            Files.createDirectories(serviceDirectory);
            Files.copy(manifestPath, Services.getServiceManifestPath(serviceDirectory),
                StandardCopyOption.REPLACE_EXISTING);
            ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectory);
            for (Path directory : Arrays.asList(environment.getConfigDir(), environment.getDataDir(),
                environment.getLogDir(), environment.getTempDir(), environment.getCrashDumpDir(),
                environment.getCacheDir()))
            {
                Files.createDirectories(directory);
            }
            s_logger.info("Created service instance {}.", environment);
            return environment;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Unable to create service instance " + directoryName, e);
        }
    }

    /**
     * Links {@code <serviceDirectory>/<package name>} to {@code <packagesRoot>/<name>.<version>} for
     * each package. A link that already stands is left as it is.
     */
    public void linkPackageDirectories(Path packagesRoot, List<Package> packages, Path serviceDirectory)
    {
        for (Package pkg : packages)
        {
            Path target = packagesRoot.resolve(Services.getPackageDirectoryName(pkg.getName(), pkg.getVersion()));
            Path link = serviceDirectory.resolve(pkg.getName());
            if (Files.exists(link, java.nio.file.LinkOption.NOFOLLOW_LINKS))
            {
                s_logger.debug("Package link {} already exists.", link);
                continue;
            }
            s_logger.debug("Linking {} to {}.", link, target);
            m_linker.createLink(target, link);
        }
    }

    public void installService(ServiceEnvironment environment)
    {
        installService(environment, false);
    }

    /**
     * Runs the service's install action. When the running agent installs another version of
     * itself, the install runs the same way; only the log line tells the two apart.
     */
    public void installService(ServiceEnvironment environment, boolean isUpgrading)
    {
        if (isUpgrading)
        {
            s_logger.info("Installing {} as an upgrade of the running instance.", environment);
        }
        ServiceActionRunner.run(environment, ServiceActions.Enum.INSTALL);
    }

    public void enableService(ServiceEnvironment environment)
    {
        ServiceActionRunner.run(environment, ServiceActions.Enum.ENABLE);
    }
}
