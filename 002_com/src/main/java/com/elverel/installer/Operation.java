package com.elverel.installer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.operations.AsyncJobRunner;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.asyncjobs.DeploymentsJobParam;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;
import com.elverel.tabadmin.webapp.asyncjobs.ReconfigureJobParam;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * An Operation is an atomic action that can be performed as part of a series.
 * A Operation may depend on a previous Operation to be performed before it can run.
 */
public abstract class Operation<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(Operation.class);

    protected InstallerConfiguration m_configuration;
    protected String m_beforePerformMessageKey;
    protected String m_performFailedMessageKey;
    protected String m_operationName;

    /*
     * State
     */
    protected Optional<Operation<?>> m_dependsOn = Optional.empty();
    protected boolean m_wasCanceled = false;
    /**
     * Starts as true, so shouldRun on a dependent treats a dependency that has not run yet, or
     * whose perform never sets this to false, as successful.
     */
    protected boolean m_wasSuccessful = true;
    /**
     * Stays null until a subclass's perform sets it.
     */
    protected T m_result;
    protected boolean m_wasReRun = false;

    public Operation(InstallerConfiguration configuration) {
        m_configuration = configuration;
        // Placeholder name for operations built without one.
        m_operationName = "undefined";
    }

    public Operation(InstallerConfiguration configuration,
                      String operationName) {

        m_configuration = configuration;
        m_operationName = operationName;
    }

    /**
     * Applies the specified configuration.
     */
    @VisibleForTesting
    public static void applyConfiguration(
        AsyncJobRunner asyncJobRunner,
        ObjectMapper mapper,
        ServerApi serverApi,
        Map<String, Object> configurationDelta
    ) {
        // Same as the five-argument overload with forceKeys false.
        applyConfiguration(asyncJobRunner, mapper, serverApi, configurationDelta, false);
    }

     /**
     * Applies the specified configuration with the ability to force apply process keys.
     */
     public static void applyConfigurationAndForceKeys(
        AsyncJobRunner asyncJobRunner,
        ObjectMapper mapper,
        ServerApi serverApi,
        Map<String, Object> configurationDelta
    ) {
        applyConfiguration(asyncJobRunner, mapper, serverApi, configurationDelta, true);
    }

     /**
     * Applies the specified configuration, optionally forcing process keys.
     */
    @VisibleForTesting
    public static void applyConfiguration(
        AsyncJobRunner asyncJobRunner,
        ObjectMapper mapper,
        ServerApi serverApi,
        Map<String, Object> configurationDelta,
        boolean forceKeys
    ) {
        // Only the keys of the delta are logged, not their values.
        LOGGER.info("Setting new values for: {}", configurationDelta.keySet());

        // Changes must be stored as pending before the promote call below, which turns the pending
        // set into a requested configuration version.
        serverApi.setPendingConfiguration(configurationDelta, forceKeys);

        String requestedConfigurationVersion = serverApi.promotePendingConfiguration();
        // Read after the promotion so the deployment pairs the new configuration version with the
        // current requested topology.
        String requestedTopologyVersion = serverApi.getRequestedTopologyVersion();

        deployConfigAndTopology(
            asyncJobRunner,
            mapper,
            requestedConfigurationVersion,
            requestedTopologyVersion
        );
    }

    /**
     * Schedules deployment job to deploy changes.
     */
    protected static void deployConfigAndTopology(
        AsyncJobRunner runner,
        ObjectMapper mapper,
        String requestedConfigVersion,
        String requestedTopologyVersion
    ) {
        DeploymentsJobParam param = new DeploymentsJobParam()
            .setRequestedConfigurationVersion(requestedConfigVersion)
            .setRequestedTopologyVersion(requestedTopologyVersion);

        String serializedParam;
        try {
            // A serialization failure is rethrown unchecked, so callers need not declare it and no
            // job is scheduled.
            serializedParam = param.serialize(mapper);
            LOGGER.info("Scheduling deployment of new configuration: {}.", serializedParam);
        } catch (Exception e) {
            // Wrap exception in runtime exception.
            String errorMessage = "Failed to serialize DeploymentsJob parameters.";
            throw new RuntimeException(errorMessage, e);
        }

        // The job is identified by the enum constant's string form.
        runner.run(JobDefinitions.DeploymentsJob.toString(), serializedParam);
    }

    /**
     * Applies the specified configuration using a reconfigure job rather than calling promotePendingConfig API.
     */
    public static void applyConfigurationViaReconfigureJob(
        AsyncJobRunner asyncJobRunner,
        ObjectMapper mapper,
        ServerApi serverApi,
        Map<String, Object> configurationDelta
    ) {
        LOGGER.info("Setting new values for: {}", configurationDelta.keySet());
        // Always forces keys, unlike applyConfiguration, and never calls
        // promotePendingConfiguration; the reconfigure job below picks up the pending changes.
        serverApi.setPendingConfiguration(configurationDelta, true);

        // Schedule reconfigure job
        ReconfigureJobParam param = new ReconfigureJobParam(Collections.emptySet(), true, false);

        String serializedParam;
        try {
            // Serialized straight with the mapper instead of a param serialize method as in
            // deployConfigAndTopology.
            serializedParam = mapper.writeValueAsString(param);
            LOGGER.info("Scheduling deployment of new configuration: {}.", serializedParam);
        } catch (Exception e) {
            // Wrap exception in runtime exception.
            String errorMessage = "Failed to serialize ReconfigureJob parameters.";
            throw new RuntimeException(errorMessage, e);
        }

        asyncJobRunner.run(JobDefinitions.ReconfigureJob.toString(), serializedParam);
    }

    /*
     * Declares this operation to require the successful execution of
     * the supplied operation before it is ran.
     */
    public Operation<T> dependsOn(Operation<?> operation) {
        // Only one dependency is kept; a later call replaces the earlier one.
        m_dependsOn = Optional.of(operation);
        return this;
    }

    /*
     * Returns whether or not the performance of this operation is required.
     */
    public boolean shouldRun() {
        // With no dependency the operation always runs.
        if (!m_dependsOn.isPresent()) {
            return true;
        }

        // Checks only the direct dependency's success flag, not whether it ran or was canceled.
        return m_dependsOn.get().wasSuccessful();
    }

    /**
     * Returns whether or not an operation should be rerun even if it has a checkpoint.
     * Override and return true if you need to force a rerun of an op on checkpoint resuming.
     */
    public boolean forceCheckpointRerun() {
        // Defaults to false, so a checkpointed operation is not rerun unless a subclass overrides
        // this.
        return false;
    }

    public boolean wasCanceled() {
        return m_wasCanceled;
    }

    public boolean wasSuccessful() {
        return m_wasSuccessful;
    }

    public boolean wasReRun() {
        return m_wasReRun;
    }

    public void setReRun() {
        m_wasReRun = true;
    }

    public T getResult() {
        return m_result;
    }

    /*
     * Perform the operation.
     * If this fails, it sets m_wasSuccessful to false.
     */
    public abstract void perform();

    public void revert() {
        // No-op by default.
    }

    /**
     * A null key gives an empty Optional, meaning no message.
     */
    public Optional<String> getBeforePerformMessageKey() {
        return Optional.ofNullable(m_beforePerformMessageKey);
    }

    public Optional<String> getPerformFailedMessageKey() {
        return Optional.ofNullable(m_performFailedMessageKey);
    }

    protected Path getInstallDirectory() {
        return m_configuration.getInstallDirectory();
    }

    protected Path getDataDirectory() {
        return m_configuration.getDataDirectory();
    }

    protected Path getClusterDirectory() {
        return m_configuration.getClusterDirectory();
    }

    protected Path getEnvironmentRoot() {
        return m_configuration.getEnvironmentRoot();
    }

    protected String getVersion() {
        return m_configuration.getVersion();
    }

    protected String getConfigName() {
        return m_configuration.getConfigName();
    }

    protected String getClusterId() {
        return m_configuration.getClusterId();
    }

    protected String getNodeId() {
        return m_configuration.getNodeId();
    }

    protected String getOperationName() {
        return m_operationName;
    }

    /**
     * Returns a ServiceEnvironment representing the service.
     *
     * @param baseServiceName The base name of the service
     * @param instanceId  The instance id of the service
     * @return ServiceEnvironment
     */
    public ServiceEnvironment getServiceEnvironment(String baseServiceName, int instanceId) {
        // The directory name includes getVersion(), so each version resolves to its own directory
        // under the environment root.
        String serviceName = ServiceIdentity.getDirectoryName(baseServiceName, instanceId, getVersion());
        Path serviceDirectory = getEnvironmentRoot().resolve(serviceName);

        ServiceEnvironment serviceEnvironment = ServiceEnvironment.newEnvironmentFromDirectory(serviceDirectory);
        return serviceEnvironment;
    }
}
