package com.elverel.tabadmin.agent.configuration;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elverel.exec.ILineProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.Services;
import com.elverel.tabadmin.agent.state.ServiceStateFileSinkBase;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IClusterConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.configuration.overrides.ConfigOverrideParameter;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Generates configuration for agent defined components when it is started or
 * when configuration updates are published.
 *
 */
@Component
public final class ConfigurationUpdateWorker implements IConfigurationUpdater {

    private final IConfiguration m_configuration;
    private final ConfigurationStore m_configStore;
    private final ServiceStateFileSinkBase m_serviceStateFileSink;
    private final TopologyConfigResolver m_topologyConfigResolver;
    private final ICurrentServiceInstanceProvider m_serviceInstanceProvider;

    /**
     * Constructor.
     *
     * @param configuration System configuration.
     * @param configStore configStore Configuration store.
     * @param serviceStateFileSink State file provider.
     * @param topologyConfigResolver topology configuration generator
     * @param serviceInstanceProvider provider of the current (agent) service environment
     */
    @Autowired
    ConfigurationUpdateWorker(IConfiguration configuration, ConfigurationStore configStore,
        ServiceStateFileSinkBase serviceStateFileSink, TopologyConfigResolver topologyConfigResolver,
        ICurrentServiceInstanceProvider serviceInstanceProvider) {
        m_configuration = configuration;
        m_configStore = configStore;
        m_serviceStateFileSink = serviceStateFileSink;
        m_topologyConfigResolver = topologyConfigResolver;
        m_serviceInstanceProvider = serviceInstanceProvider;
    }

    private static Logger s_logger = LoggerFactory.getLogger(ConfigurationUpdateWorker
        .class);

    /**
     * Force-update all configuration files for the service.
     *
     * @param instance Service instance.
     */
    @Override
    public void deployLatestConfigurationToService(ServiceEnvironment instance) {
        // Passes true, so the user configuration is always written. The topology
        // file is still always rewritten, and the configure action never runs here. Checked
        // exceptions are rethrown unchecked.
        try {
            resolveEffectiveUserConfiguration(instance, true);
            resolveTopologyConfiguration(instance);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The file is named after the config name, e.g. config name "svc" gives "<configDir>/svc.yml".
     */
    private static Path getServiceEnvironmentConfigurationFilePath(ServiceEnvironment serviceEnvironment) {
        return serviceEnvironment.getConfigDir().resolve(serviceEnvironment.getConfigName() + ".yml");
    }

    /**
     * Processes configuration for service components with changes.
     *
     * @param instance Service instance.
     * @param forceReconfigure Update configuration regardless whether cluster configuration was changed.
     * @param configurationMTime configuration time of the agent config node.
     */
    @Override
    public ServiceEnvironmentConfigurationResult updateServiceComponent(ServiceEnvironment instance,
                                                boolean forceReconfigure,
                                                long configurationMTime) {
        // The topology write and configure action happen only when the user configuration was
        // actually written. An unchanged configuration, or a missing cluster configuration,
        // returns SUCCESS without running anything.
        try {
            if (resolveEffectiveUserConfiguration(instance, forceReconfigure)) {
                resolveTopologyConfiguration(instance);
                return executeConfigureAction(instance, configurationMTime);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ServiceEnvironmentConfigurationResult.SUCCESS;
    }

    /**
     * Writes the current cluster topology to topology.yml in the service's
     * config dir. Failures while writing are only logged.
     *
     * @param serviceEnvironment Service environment.
     */
    public void resolveTopologyConfiguration(ServiceEnvironment serviceEnvironment) throws Exception {
        // Only the write is guarded. An exception from getTopologyConfiguration still propagates
        // to the caller.
        Path topologyFilePath = serviceEnvironment.getConfigDir().resolve("topology.yml");
        s_logger.info("Resolving topology configuration to be written to {}", topologyFilePath);
        IConfigurationSettings topologyConfigSettings = m_topologyConfigResolver.getTopologyConfiguration();
        try {
            topologyConfigSettings.writeToFile(topologyFilePath,
                CryptoProviderFactory.getNoOpCryptoProvider());
        } catch (Exception e) {
            s_logger.warn("Exception while writing the topology.yml", e);
        }
    }

    /**
     * Writes the configuration file to the service config. The cluster
     * configuration is merged with the user configuration based on the current
     * HA node topology for this service being run on the local node.
     *
     * @param serviceEnvironment Service environment.
     * @param forceReconfigure Skips the check to see if configuration has changed.
     */
    private boolean resolveEffectiveUserConfiguration(ServiceEnvironment serviceEnvironment, boolean forceReconfigure)
        throws Exception {

        Path configFilePath = getServiceEnvironmentConfigurationFilePath(serviceEnvironment);
        s_logger.info("Resolving effective service configuration, will write to {}", configFilePath);

        // Returning false here makes callers skip the topology write and the configure action.
        IClusterConfiguration clusterConfiguration = m_configStore.getClusterConfiguration();
        if (clusterConfiguration == null) {
            s_logger.error("No cluster configuration was available. No configuration will be written for {}.",
                serviceEnvironment.getInstanceName());
            return false;
        }

        IConfigurationSettings newConfigurationSettings = resolveServiceMetadataOverrides(clusterConfiguration,
                                                                serviceEnvironment.getBaseName());

        // set the data dir based on the environment manifest
        String dataDir = serviceEnvironment.getEnvironmentManifest().getRoots().getData();
        // data.dir is two levels above the manifest's data root, e.g. "/a/b/c/d" gives "/a/b". A
        // root with fewer than two parent levels makes getParent return null, which throws here.
        Path dataDirPath = Paths.get(dataDir).getParent().getParent();
        s_logger.debug("Inside resolveEffectiveUserConfiguration, setting data.dir to {}",
                dataDir);
        // Set before the equality check, so a changed data root alone counts as a configuration
        // change.
        newConfigurationSettings.put("data.dir", dataDirPath.toAbsolutePath().toString());

        // The forced path still writes the file and reports true even if the content is identical.
        if(!forceReconfigure) {
            if (!isUserConfigDifferent(serviceEnvironment, configFilePath, newConfigurationSettings)) {
                return false;
            }
        } else {
            s_logger.info("Bypassing user config equality check for {} and forcing a full configuration update. This" +
                "is most likely the service instance was previously in a failed state.",
                serviceEnvironment.getInstanceName());
        }

        // hopefully nothing has thrown at this point, writing the resolved cluster config to the file system
        newConfigurationSettings.writeToFile(configFilePath,
            CryptoProviderFactory.constructConfigurationCryptoProviderFromServiceConfigurationWithOverrides(
                m_configuration, clusterConfiguration));

        //Copy keystores
        if(m_configuration.getRequiredProperty("features.SecureSecretStorage", Boolean.class)) {
            // Keystores are copied only when the config file was written in this call, so an
            // unchanged configuration leaves existing keystores alone.
            s_logger.debug("Copying secure storage keystore to service {}", serviceEnvironment.getUniqueDisplayName());
            copySecureStorageKeystore(serviceEnvironment.getConfigDir());
        }
        s_logger.debug("Resolved configuration was written to {}", configFilePath);

        // True tells callers the file was written and the service needs reconfiguring.
        return true;
    }

    /**
     * A missing config file compares as empty settings, so any non-empty resolved configuration
     * counts as different.
     */
    private boolean isUserConfigDifferent(ServiceEnvironment serviceEnvironment,
                                          Path configFilePath,
                                          IConfigurationSettings newConfigurationSettings)
        throws IOException {
        IConfigurationSettings currentConfigurationSettings;
        if(Files.exists(configFilePath)) {
            currentConfigurationSettings =
                ConfigurationSettingsImpl.newConfigurationSettingsFromFile(configFilePath,
                    CryptoProviderFactory.constructConfigurationCryptoProviderFromServiceConfiguration(m_configuration));
        } else {
            currentConfigurationSettings = ConfigurationSettingsImpl.newConfigurationSettings();
        }
        // if no changes, return early to avoid unnecessary writes and extra reconfigures
        if (currentConfigurationSettings.equals(newConfigurationSettings)) {
            s_logger.info("Service configuration for {} hasn't changed. Won't update configuration.",
                serviceEnvironment.getInstanceName());
            return false;
        }
        s_logger.debug("Service configuration for {} has changed. Will update configuration.",
            serviceEnvironment.getInstanceName());
        return true;
    }

    /**
     * If the secure storage service is enabled, then the keystore binary
     * required the secure storage feature is copied from the agent config dir
     * to the deployed service's config dir.
     *
     * @param configDir the config dir of the target service.
     * @throws IOException
     */
    @VisibleForTesting
    void copySecureStorageKeystore(Path configDir) throws IOException {

        // The source is the agent's own config dir. Both source and target use the agent's config
        // name as the subdirectory, not the service's.
        Path agentConfigDir = m_serviceInstanceProvider.getCurrentServiceEnvironment().getConfigDir();
        String configName = m_serviceInstanceProvider.getCurrentServiceEnvironment().getConfigName();

        Path keystoreSource = agentConfigDir.resolve(configName).resolve("keystores").resolve(
                                      "tableauserver.jks");
        Path keystoreTarget = configDir.resolve(configName).resolve("keystores").resolve(
                                      "tableauserver.jks");

        Path toksKeystoreSource = agentConfigDir.resolve(configName).resolve("keystores").resolve(
            "tableauserver.tks");
        Path toksKeystoreTarget = configDir.resolve(configName).resolve("keystores").resolve(
            "tableauserver.tks");

        // The .jks copy runs first. If its source is missing, the exception stops the method and
        // the .tks file is not copied.
        copy(keystoreSource, keystoreTarget);
        copy(toksKeystoreSource, toksKeystoreTarget);
    }

    /**
     * Copies the source file to the target. The files can reside in different
     * file systems. Also, this method avoids writing to the target file if it
     * already exists and is identical.
     *
     * @param source the source file.
     * @param target the target file.
     * @throws IOException
     */
    @VisibleForTesting
    void copy(Path source, Path target) throws IOException {

        // A missing source fails the whole update rather than being skipped.
        if (!Files.exists(source)) {
            throw new IllegalStateException("Source file does not exist: "
                      + source.toString());
        }

        // The same-file check comes first so a file is never hashed against itself. The digest
        // check reads both files in full.
        if (Files.exists(target)) {
            // If the two files are the same, do not proceed with copying.
            if (Files.isSameFile(source, target)) {
                s_logger.trace(
                    "Skipping copy since source({}) and target({}) are the same file.",
                    source.toString(), target.toString());
                return;
            }

            // If the SHA-256 digests are equal, do not proceed with copying.
            if (haveSameContent(source, target)) {
                s_logger.trace(
                    "Skipping copy since source({}) and target({}) are identical.",
                    source.toString(), target.toString());
                return;
            }
        } else {
            // If target does not exist, then create the directory hierarchy.
            Files.createDirectories(target.getParent());
        }

        // REPLACE_EXISTING is required because the target may already exist with different
        // content. The boolean result of setWritable is ignored.
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        target.toFile().setWritable(true);

        s_logger.trace("Copied {} to {}", source.toString(), target.toString());
    }

    /**
     * Compares the contents of two files.
     *
     * @param file1 the first file for comparison.
     * @param file2 the second file for comparison.
     *
     * @return true of the two files are identical.
     *
     * @throws IOException
     */
    @VisibleForTesting
    boolean haveSameContent(Path file1, Path file2) throws IOException {

        // Each file is read entirely into memory, so memory use scales with file size.
        byte[] digest1 = computeDigest(file1);
        byte[] digest2 = computeDigest(file2);

        return (Arrays.equals(digest1, digest2));
    }

    /**
     * Computes the SHA-256 digest of the contents of the given file.
     *
     * @param file the given file.
     *
     * @return the SHA-256 digest.
     *
     * @throws IOException
     */
    @VisibleForTesting
    byte[] computeDigest(Path file) throws IOException {
        // SHA-256 must be supported by every Java platform, so the catch is not expected to run.
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Unable to initialize MD5 digest algorithm.", e);
        }

        byte[] contents = Files.readAllBytes(file);
        messageDigest.update(contents);
        return messageDigest.digest();
    }

    /**
     * Executes the configure action of the service's manifest.
     *
     * @param serviceEnvironment Service environment.
     * @param configurationMTime configuration time passed to the agent's configure action when positive.
     *
     */
    private ServiceEnvironmentConfigurationResult executeConfigureAction(ServiceEnvironment serviceEnvironment,
                                                                         long configurationMTime)
            throws IOException, InterruptedException, ExecutionException {
        Preconditions.checkNotNull(serviceEnvironment);

        ServiceEnvironmentConfigurationResult result = ServiceEnvironmentConfigurationResult.FAILED;
        // A service without a configure action reports UNCHANGED and starts no process.
        if (serviceEnvironment.getManifest().getActions().getConfigure() != null) {
            String commandLine = Services.getActionCommandLine(serviceEnvironment,
                    serviceEnvironment.getManifest().getActions().getConfigure());

            // The mtime flag is added only for the agent itself and only when positive, e.g. mtime
            // 12345 appends " --configuration-mtime 12345".
            if(serviceEnvironment.getBaseName().equals(ServiceConfiguration.TABADMINAGENT.getServiceName())) {
                if(configurationMTime > 0) {
                    commandLine = String.format("%s %s %d", commandLine, "--configuration-mtime",
                        configurationMTime);
                }
            }

            // Collects every output line with a trailing newline. The text is attached to the
            // result and logged in the finally block.
            final StringBuilder output = new StringBuilder();
            TabProcessRunner processRunner = TabProcessRunner.newInstance()
                .withDirectory(serviceEnvironment.getServiceDir())
                .withCommandLine(commandLine).withLineProcessor(new ILineProcessor()
            {
                @Override
                public void processLine(String line)
                {
                    output.append(line + "\n");
                }

                @Override
                public void close()
                {

                }

            });

            try {
                // Read on every run, so a changed timeout takes effect on the next configure
                // without a restart.
                int configureCommandTimeoutSec = m_configuration.getRequiredProperty(
                    "controlapp.configure.timeout.seconds", Integer.class);
                s_logger.debug("Service configure action starting--timeout={} sec ----------",
                        configureCommandTimeoutSec);
                int exitValue = processRunner.execute(configureCommandTimeoutSec, TimeUnit.SECONDS);
                s_logger.info("Service configure action returned exit value {}.", exitValue);
                // The exit code alone decides the result type. IOException, InterruptedException
                // and ExecutionException propagate, and the public caller wraps them unchecked.
                result = ServiceEnvironmentConfigurationResult.fromErrorCode(exitValue)
                        .withOutput(output.toString());
            } catch (TimeoutException e) {
                // A timed-out result carries no captured output; it is only logged below.
                result = ServiceEnvironmentConfigurationResult.TIMEDOUT;
                s_logger.error("Service configure action timed out.", e);
            } finally {
                // Runs on success, timeout and propagated exceptions alike, so partial output is
                // always logged.
                s_logger.debug(output.toString());
                s_logger.debug("Service configure action finished. ----------");
            }
        } else {
            // no configure action defined, nothing to run
            result = ServiceEnvironmentConfigurationResult.UNCHANGED;
        }
        return result;
    }

    /**
     * Resolves any ServiceConfigOverrides present in the cluster configuration
     * with the node that an service should be running.
     *
     * Appends this data to the cluster configuration
     * to create a resolved configuration for the service.
     */
    private IConfigurationSettings resolveServiceMetadataOverrides(
        IClusterConfiguration clusterConfiguration, String serviceName) {

        Set<ConfigOverrideParameter> envParams;
        // The flag defaults to false when absent. The cluster configuration is then resolved with
        // no node-role parameters.
        if (m_configuration.getProperty("features.ParameterizedConfigOverrides", Boolean.class,
                false)) {
            // The node role comes from the service state file sink, so overrides resolve against
            // this node's current role.
            envParams = ConfigOverrideParameter.getEnvParams(m_serviceStateFileSink.getCurrentNodeRole(), serviceName);
        } else {
            envParams = Collections.emptySet();
        }
        return clusterConfiguration.createResolvedConfiguration(envParams);
    }
}
