/*
 * Polls every worker's per-disk storage state on the leader and emails when a disk's state
 * changes, using a single-threaded scheduled executor that run() creates and close() shuts down.
 * Each poll asks StorageListener for the states and compares each resource's state with the one
 * last seen for its id in m_observedStates. It then maps that pair to a NotificationType and sends
 * one email per entry that is not NO_OP. The class is conditional on the features.LowDiskSpace
 * configuration key.
 */
package com.elverel.cluster.storage;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.controller.ILeaderRunnable;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.admin.State;
import com.elverel.domain.notifications.IEmailClient;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs on the leader instance.
 * Periodically queries all worker information and sends email alerts about the storage space on each worker.
 */
@Component
@ConditionalOnAppConfiguration(key = "features.LowDiskSpace")
public class StorageController implements ILeaderRunnable {
    private static final int MAX_SHUTDOWN_TIME_SECONDS = 5;
    private static final int FIRST_SEND_DELAY_IN_MINUTES = 1;
    private static final Logger S_LOGGER = LoggerFactory.getLogger(StorageController.class);
    private final IAppConfig m_app;
    private final IEmailClient m_emailClient;
    private final StorageListener m_storageListener;
    /**
     * Null until run() and again after close().
     */
    private ScheduledExecutorService m_executor = null;
    /**
     * Last state seen per resource id across all workers. It is only touched by the executor's
     * single thread and is not cleared by close(), so a later run compares against states seen
     * before.
     */
    private Map<StorageResource.Id, State> m_observedStates = Maps.newHashMap();

    @Autowired
    public StorageController(IAppConfig appConfig, IEmailClient emailClient, StorageListener storageListener) {
        m_app = appConfig;
        m_emailClient = emailClient;
        m_storageListener = storageListener;
    }

    @Override
    public void run() {
        S_LOGGER.info("Starting StorageController");
        try {
            startStorageMonitoring();
        } catch (Exception e) {
            S_LOGGER.error("Error in StorageController: ", e);
        }
    }

    @Override
    public void close() throws Exception {
        stopStorageMonitoring();
    }

    private void startStorageMonitoring() {
        S_LOGGER.info("Starting storage controller alerting thread");
        m_executor = Executors.newSingleThreadScheduledExecutor();

        // The catch is needed because scheduleAtFixedRate suppresses all later runs once a run
        // throws. The first poll runs after one minute, then repeats at the configured interval in
        // minutes.
        m_executor.scheduleAtFixedRate(() -> {
                    try {
                        monitorStorage();
                    } catch (Exception e) {
                        // Catches any exception, including runtime exceptions.
                        // This ensures that any issues will not terminate the scheduler.
                        S_LOGGER.info("Error occurred while monitoring storage. Trying again next time.", e);
                    }
                },
                FIRST_SEND_DELAY_IN_MINUTES,
                ConfigUtils.getStorageEmailInterval(m_app),
                TimeUnit.MINUTES);
    }

    private void monitorStorage() {
        Map<String, Map<StorageResource, State>> allResourcesToStates = m_storageListener.getDiskStatesForAllWorkers();
        for (Map.Entry<String, Map<StorageResource, State>> entry : allResourcesToStates.entrySet()) {
            // Workers whose state map is null are skipped without touching their observed states.
            if (entry.getValue() != null) {
                monitorStorageForWorker(entry.getKey(), entry.getValue());
            }
        }
    }

    private void monitorStorageForWorker(String workerName, Map<StorageResource, State> resourceToCurrentState) {
        // Checked before states are recorded, so while email is disabled m_observedStates stays
        // frozen, and re-enabling compares against the states seen before it was disabled.
        if (!ConfigUtils.isStorageMonitoringEmailEnabled(m_app)) {
            return;
        }

        Map<StorageResource, NotificationType> actionMap = Maps.newHashMap();
        for (Map.Entry<StorageResource, State> entry : resourceToCurrentState.entrySet()) {
            StorageResource resource = entry.getKey();
            State previousState = m_observedStates.get(resource.getId());
            State currentState = entry.getValue();
            if (previousState == null) {
                S_LOGGER.info("Initial state of {} is {}}", resource.getId(), currentState);
            }
            // Recorded before any email is sent, so a send failure does not cause the same
            // transition to be reported again on the next poll.
            m_observedStates.put(resource.getId(), currentState);
            // Example: WARNING followed by NORMAL gives ABOVE_WARNING; NORMAL followed by NORMAL,
            // or a first sighting of NORMAL, gives NO_OP.
            NotificationType action = NotificationType.fromStateTransition(previousState, currentState);
            actionMap.put(resource, action);
        }

        try {
            // A MessagingException from one send stops the remaining sends for this worker in this
            // poll.
            triggerAlert(workerName, actionMap);
        } catch (MessagingException e) {
            S_LOGGER.error("Error sending email alert", e);
        }
    }

    private void stopStorageMonitoring() {
        // Returns early if monitoring never started or was already stopped, so close() can be
        // called more than once.
        if (m_executor == null || m_executor.isShutdown()) {
            return;
        }
        S_LOGGER.info("Stopping storage controller alerting thread");
        m_executor.shutdown();
        try {
            // Waits at most five seconds for an in-flight poll; the executor is dropped whether or
            // not that poll finished.
            m_executor.awaitTermination(MAX_SHUTDOWN_TIME_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Nulled so a second close() returns at the first check.
        m_executor = null;
    }

    /**
     * Package-private entry point that sends one email per entry that is not NO_OP. It builds the
     * subject and body through EmailHelper with the configured warning and critical percentages
     * and help link.
     */
    void triggerAlert(String workerName, Map<StorageResource, NotificationType> actionMap) throws MessagingException {
        // An empty map means the worker reported no resources.
        if (actionMap.isEmpty()) {
            S_LOGGER.info("No actions for worker {}", workerName);
            return;
        }

        for (Map.Entry<StorageResource, NotificationType> map : actionMap.entrySet()) {
            StorageResource resource = map.getKey();
            NotificationType notification = map.getValue();
            if (notification != NotificationType.NO_OP) {
                S_LOGGER.info("Sending email for worker {} resource {}: {}", workerName, resource.getPath(), notification);
                String subject = EmailHelper.constructSubject(workerName, notification);
                String body =
                        EmailHelper.constructBody(
                                workerName,
                                resource,
                                notification,
                                ConfigUtils.getStorageMonitoringWarningPercent(m_app),
                                ConfigUtils.getStorageMonitoringCriticalPercent(m_app),
                                ConfigUtils.getStorageMonitoringEmailHelpLink(m_app));
                m_emailClient.send(
                        ConfigUtils.getToAddresses(m_app),
                        m_app.getString("svcmonitor.notification.smtp.from_address"),
                        subject,
                        body,
                        "",
                        Collections.emptyList());
            } else {
                S_LOGGER.info("No notification for worker {} resource {}", workerName, resource.getPath());
            }
        }
    }

    /**
     * Pairs each notification with a direction and the state it refers to: DOWN goes with entering
     * WARNING or CRITICAL, and UP with returning to NORMAL from one of them.
     */
    enum NotificationType {
        NO_OP(null, null),
        BELOW_WARNING(Direction.DOWN, State.WARNING),
        ABOVE_WARNING(Direction.UP, State.WARNING),
        BELOW_CRITICAL(Direction.DOWN, State.CRITICAL),
        ABOVE_CRITICAL(Direction.UP, State.CRITICAL);

        private final Direction m_direction;
        private final State m_referenceLevel;

        NotificationType(Direction direction, State referenceState) {
            m_direction = direction;
            m_referenceLevel = referenceState;
        }

        public Direction getDirection() {
            return m_direction;
        }

        public State getReferenceState() {
            return m_referenceLevel;
        }

        static NotificationType fromStateTransition(State previous, State next) {
            NotificationType result = null;
            // Only a return to NORMAL depends on the previous state. Any WARNING or CRITICAL
            // reading yields BELOW_WARNING or BELOW_CRITICAL even when the previous state was the
            // same, so an email goes out on every poll while a disk stays in that state.
            if (next == State.NORMAL) {
                if (previous == State.NORMAL || previous == null) {
                    result = NO_OP;
                } else if (previous == State.WARNING) {
                    result = ABOVE_WARNING;
                } else if (previous == State.CRITICAL) {
                    result = ABOVE_CRITICAL;
                }
            } else if (next == State.WARNING) {
                result = BELOW_WARNING;
            } else if (next == State.CRITICAL) {
                result = BELOW_CRITICAL;
            }
            // A next state other than NORMAL, WARNING or CRITICAL, including null, returns null,
            // as does NORMAL after any other previous state.
            return result;
        }
    }

    enum Direction {
        UP,
        DOWN
    }

}
