/*
 * Runs the async job that takes filestore off a list of hosts, and builds that job's serialized
 * arguments. Normally it enables filestore, validates the hosts, marks each one, then
 * decommissions them on a single worker thread. A finally block then restores the running state
 * recorded at enable time and, only on success, removes the hosts from the pending topology. With
 * the delete flag set it skips all of this and edits the pending topology directly, which is why
 * the step count falls to one. The executor is shared across runs, replaced after an interrupt and
 * shut down when the bean is destroyed.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.elverel.service.NodeIdentifier;
import com.elverel.tabadmin.util.IRunnableThatThrows;
import com.elverel.tabadmin.util.ISupplierThatThrows;
import com.elverel.tabadmin.webapp.asyncjobs.steps.DecommissionFilestoreSteps;
import com.elverel.tabadmin.webapp.exceptions.RestException;
import com.elverel.tabadmin.webapp.filestore.FilestoreSupportService;
import com.elverel.tabadmin.webapp.impl.StatefulTopologyHelper;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.ProgressNoteStatusType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DecommissionFilestoreJob extends JobType {
    private static final Logger LOGGER = LoggerFactory.getLogger(DecommissionFilestoreJob.class);
    private final ObjectMapper m_objectMapper;
    private final FilestoreSupportService m_filestoreService;
    private final TimeoutService m_timeoutService;
    /**
     * Not final because an interrupted run swaps in a fresh executor; being single-threaded,
     * decommission work submitted by runs of this bean is handled one task at a time.
     */
    private ExecutorService m_executor;

    @Autowired
    public DecommissionFilestoreJob(JobStepRunner stepRunner, ObjectMapper objectMapper,
                                    FilestoreSupportService filestoreService, TimeoutService timeoutService) {
        super(stepRunner);
        m_objectMapper = objectMapper;
        m_filestoreService = filestoreService;
        m_timeoutService = timeoutService;

        m_executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public String getType() {
        return JobDefinitions.DecommissionFilestoreJob.toString();
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        // The arguments are the JSON string built by serializeInput, read back with the same
        // mapper.
        DecommissionFilestoreJobParam param = DecommissionFilestoreJobParam.deserializeInput(m_objectMapper, jobInfo.getArgs());
        LOGGER.info("Decommissioning filestore on the following nodes: {}", param.getHostnameList());
        // Delete path: one step and an immediate return, so the try/finally below, and with it the
        // state restore, never runs for it.
        if (param.getDeleteFilestore()) {
            LOGGER.info("Forcefully removing filestore. Any files unique to the removed filestore will be lost.");
            m_stepRunner.runStep(jobInfo, DecommissionFilestoreSteps.UpdatePendingTopology,
                    Collections.emptyList(),
                    (IRunnableThatThrows) () -> {
                        try {
                            m_filestoreService.removeFilestoreFromPendingBypassValidation(param.getHostnameList());
                        } catch (Exception e) {
                            // Unchecked exceptions pass through as they are; checked ones are
                            // wrapped in a RuntimeException.
                            Throwables.throwIfUnchecked(e);
                            throw new RuntimeException(e);
                        }
                    });
            return;
        }

        LOGGER.info("Bringing up filestore.");
        // Runs before the try, so if enabling fails nothing is restored; the result is kept and
        // handed to disableFilestore in the finally block to return filestore to its earlier
        // running state.
        Optional<StatefulTopologyHelper> instancesStarted = (Optional<StatefulTopologyHelper>) m_stepRunner.runStep(jobInfo, DecommissionFilestoreSteps.EnsureAllFilestoreNodesEnabled,
                Collections.emptyList(),
                (ISupplierThatThrows) () -> m_filestoreService.enableFilestore());

        // These flags steer the finally block: interrupted triggers recommissioning and an
        // executor reset, and success gates the topology update. Any other exception leaves both
        // false, so state is still resumed and then the exception propagates.
        boolean interrupted = false;
        boolean success = false;
        try {
            LOGGER.info("Validating input nodes for decommissioning.");
            m_stepRunner.runStep(jobInfo, DecommissionFilestoreSteps.ValidateInput,
                    Collections.emptyList(),
                    (IRunnableThatThrows) () -> {
                        try {
                            m_filestoreService.decommissioningValidation(param.getHostnameList(), param.failOnHaWarnings());
                        } catch (RestException e) {
                            // The exception's params are copied as strings into the progress note
                            // so its detail key can be shown with values; the rethrow then fails
                            // the step.
                            List<String> paramDetails = new ArrayList<>();
                            for (Object o : e.getParams()) {
                                paramDetails.add(o.toString());
                            }
                            m_stepRunner.updateStepProgress(jobInfo, DecommissionFilestoreSteps.ValidateInput.name(),
                                    ProgressNoteStatusType.Failed, e.getDetailKey(), paramDetails);
                            throw e;
                        }
                    });

            LOGGER.info("Marking nodes for decommissioning.");
            m_stepRunner.runStep(jobInfo, DecommissionFilestoreSteps.MarkNodesForDecommissioning,
                    Collections.emptyList(),
                    (IRunnableThatThrows) () -> {
                        for (String hostname : param.getHostnameList()) {
                            LOGGER.info("Marking for decommissioning host {}", hostname);
                            m_filestoreService.prepareHostForDecommissioning(new NodeIdentifier(hostname));
                        }
                    });

            LOGGER.info("Starting decommissioning process.");
            m_stepRunner.runStep(jobInfo, DecommissionFilestoreSteps.DecommissionFilestoreOnTargetNodes,
                    Collections.emptyList(),
                    (IRunnableThatThrows) () -> decommissionHosts(param.getHostnameList()));
            success = true;
            LOGGER.info("Done with decommissioning.");
        } catch (InterruptedException ex) {
            LOGGER.error("Caught interrupted exception. Cleaning up.", ex);
            interrupted = true;
        } finally {
            if (interrupted) {
                // If we are interrupted, attempt to recommission the hosts we marked as decommissioning.
                for (String hostname : param.getHostnameList()) {
                    LOGGER.info("Recommissioning host {}", hostname);
                    m_filestoreService.recommissionHost(new NodeIdentifier(hostname));
                }
                // shutdownNow interrupts the worker thread if it is still inside decommissionHost.
                m_executor.shutdownNow();
                // Re-create the executor just in case someone re-runs the job later on and still needs to use the executor.
                // Shutting down the executor will cause future calls to submit to fail.
                m_executor = Executors.newSingleThreadExecutor();
                // Restores the interrupt flag that catching the exception cleared, so callers can
                // still see it; the resume step below runs with the flag set.
                Thread.currentThread().interrupt();
            }
            LOGGER.info("Resume original filestore state.");
            // Runs on every outcome of the try block: success, interruption or failure.
            m_stepRunner.runStep(jobInfo, DecommissionFilestoreSteps.ResumeOriginalRunningState,
                    Collections.emptyList(),
                    (IRunnableThatThrows) () -> m_filestoreService.disableFilestore(instancesStarted));
            if (success) {
                LOGGER.info("Updating pending topology to remove filestore and data engine.");
                m_stepRunner.runStep(jobInfo, DecommissionFilestoreSteps.UpdatePendingTopology,
                        Collections.emptyList(),
                        (IRunnableThatThrows) () -> {
                            try {
                                updatePendingTopology(param.getHostnameList());
                            } catch (Exception e) {
                                Throwables.throwIfUnchecked(e);
                                throw new RuntimeException(e);
                            }

                        });
            }
        }
    }

    private void decommissionHosts(List<String> hosts) throws Exception {
        // Hosts are handled in list order on the executor thread, with checked exceptions wrapped.
        // future.get blocks the caller, rethrows a worker failure as an ExecutionException, and
        // throws InterruptedException if the waiting thread is interrupted, which is the case run
        // catches.
        Future<Void> future = m_executor.submit(() -> {
            try {
                for (String hostname : hosts) {
                    LOGGER.info("Decommissioning host {}", hostname);
                    m_filestoreService.decommissionHost(new NodeIdentifier(hostname));
                }
                return null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        future.get();
    }

    private void updatePendingTopology(List<String> nodes) throws Exception {
        m_filestoreService.removeFilestoreFromPendingTopology(nodes);
    }

    /**
     * Expects the force flag at index 0 and the delete flag at index 1, and takes every String
     * element as a hostname while other types are skipped. For example [true, false, "a", "b"]
     * gives hosts [a, b], force true and delete false, whereas [true, false, 5] passes the size
     * check yet yields an empty host list.
     */
    public String serializeInput(List<Object> args) throws Exception {
        Preconditions.checkArgument(args != null);
        Preconditions.checkArgument(args.size() >= 3);

        Preconditions.checkArgument(args.get(0) instanceof Boolean);
        Boolean force = (Boolean) args.get(0);

        Preconditions.checkArgument(args.get(1) instanceof Boolean);
        Boolean deleteFilestore = (Boolean) args.get(1);

        List<String> hostnameList = args.stream().filter(o -> o instanceof String).map(o -> (String) o).collect(Collectors.toList());

        LOGGER.info("Serializing input for decommissioning job.  Hostnames = {}, force={}, delete filestore={}",
            hostnameList.size(), force, deleteFilestore);

        DecommissionFilestoreJobParam jobParam = new DecommissionFilestoreJobParam(hostnameList,
                                                                                   force,
                                                                                   deleteFilestore);
        return m_objectMapper.writeValueAsString(jobParam);
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        // Reads the same serialized arguments as run so the reported count matches the path run
        // will take.
        DecommissionFilestoreJobParam param = DecommissionFilestoreJobParam.deserializeInput(m_objectMapper,
                                                                                            jobInfo.getArgs());
        if (param.getDeleteFilestore()) {
            // If we are full-removing the filestore, we don't do
            // any of the regular steps.
            return 1;
        }

        // Counts every constant of the steps enum, even though UpdatePendingTopology runs on the
        // normal path only after success.
        return DecommissionFilestoreSteps.values().length;
    }

    public Duration getDefaultTimeout(String serializedJobArgs) {
        return m_timeoutService.getDecommissionFilestoreTimeout();
    }

    @Override
    public boolean isCancellationSupportedWhileRunning() {
        // Cancellation is supported while running; run handles interruption by recommissioning the
        // hosts and resetting the executor.
        return true;
    }

    @PreDestroy
    public void stop() {
        m_executor.shutdownNow();
    }
}
