/*
 * Keeps the latest status of each service on this node, runs status requests for the services on a
 * backoff schedule, and publishes snapshots of all statuses to a per-node ZooKeeper status node.
 * Event-bus handlers update a concurrent map of statuses and a map of error messages. State-change
 * events are also queued to the StatusRequestTimers thread, which tracks per-service due times in
 * StatusTimerStore and submits request runnables to a thread pool. Each status update event
 * rebuilds a sorted snapshot and queues it for StatusWriter, which on a fixed delay writes only
 * the newest snapshot, and only if it changed, the last write failed, or the data went stale.
 * start launches both threads, seeds state from the file sink, and only then subscribes to the
 * event bus.
 */
package com.elverel.tabadmin.agent.status;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.service.CurrentDeploymentState;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.SerializableServiceInstanceStatus;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.ServiceStatusNode;
import com.elverel.service.deploy.ControlAppCommandException;
import com.elverel.service.status.ServiceInstanceStatusBuilder;
import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine.AgentServiceState;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.agent.status.events.ServiceErrorMessageUpdateEvent;
import com.elverel.tabadmin.agent.status.events.ServiceStatusUpdateEvent;
import com.elverel.tabadmin.agent.topology.ServiceIdentityStateChange;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.status.ServiceStatusRequester;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Keeps the status information for the services registered with this agent,
 * schedules status requests for them and writes their statuses to ZooKeeper.
 */
@Component
final class ServiceStatusStore
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStatusStore.class);

    /**
     * Used when a state change arrives for a service already in the map. It keeps the old process
     * status, takes the new deployment state and error message, and keeps the larger configuration
     * mtime (old 100, new 90 gives 100). So the STATUS_UNAVAILABLE placeholder built by the state
     * handler only appears for services not yet in the map.
     */
    private static final BiFunction<SerializableServiceInstanceStatus, SerializableServiceInstanceStatus,
        SerializableServiceInstanceStatus> MERGE_SERVICE_STATE =
        (oldPair, newPair) -> new SerializableServiceInstanceStatus(
            oldPair.toServiceStatus(),
            newPair.getCurrentDeploymentState(),
            Math.max(oldPair.getConfigurationMTime(), newPair.getConfigurationMTime()),
            newPair.getErrorMessage());

    /**
     * Longer error messages are cut to this many characters and then get "..." appended, so a
     * stored message is at most 603 characters.
     */
    private static final int ERROR_LENGTH_LIMIT = 600;

    /**
     * Subscribed to by this store and also passed to every request runner, so the runners can
     * publish the status and error events that the handlers below consume.
     */
    private final EventBus m_eventBus;
    /**
     * The timer thread that decides when each service gets a status request.
     */
    private final StatusRequestTimers m_producer;
    /**
     * The thread that owns the periodic ZooKeeper writes.
     */
    private final StatusWriter m_writer;

    /**
     * A work queue used to alert the producer to new {@link ServiceStateChangeEvent}.
     *
     * No constraints on size.
     */
    private final BlockingQueue<ServiceStateChangeEvent> m_timerWorkQueue;

    /**
     * A work queue used to alert the {@link StatusWriter} that there is new
     * data to write to Zookeeper.
     */
    private final BlockingQueue<List<SerializableServiceInstanceStatus>> m_writerWorkQueue;

    /**
     * The list of services for this node, and their statuses.
     */
    private final Map<ServiceIdentity, SerializableServiceInstanceStatus> m_serviceStatuses;

    private final ExecutorService m_executor;
    private final ServiceStateFileSink m_serviceStateFileSink;
    /**
     * Latest truncated error message for each service. It is copied into every status built for
     * that service, and removed on delete or when a state change carries a requested state.
     */
    private final ConcurrentHashMap<ServiceIdentity, String> m_serviceErrorMap = new ConcurrentHashMap<>();

    /**
     * Wires the queues, pool and threads together but starts nothing; start must be called before
     * any work happens.
     */
    @Autowired
    ServiceStatusStore(@Qualifier("outputStateChanges") EventBus eventBus,
                       ZooKeeperConnection zkConnection,
                       NodeInfoProvider nodeInfoProvider,
                       TabadminZNodeLayout zkPaths,
                       ICurrentServiceInstanceProvider instanceProvider,
                       ServiceStatusRequester statusRequester,
                       ServiceStateFileSink serviceStateFileSink,
                       IConfiguration configuration,
                       ServiceEventsReporter serviceEventsReporter)
    {
        m_eventBus = eventBus;
        // A ConcurrentHashMap, so merge and computeIfPresent update each key atomically.
        m_serviceStatuses = new ConcurrentHashMap<>();
        // Both queues are unbounded LinkedBlockingQueues, so offer never rejects an item and
        // producers never block.
        m_timerWorkQueue = new LinkedBlockingQueue<>();
        m_writerWorkQueue = new LinkedBlockingQueue<>();

        // Pool size is half the processor count, with a minimum of one: 8 processors give 4
        // threads, 1 processor gives 1. The daemon threads do not keep the JVM alive.
        m_executor = Executors.newFixedThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors() / 2),
            new ThreadFactoryBuilder()
                .setNameFormat("StatusRequestDispatcher-%d")
                .setDaemon(true)
                .build());

        // The factory lambda runs once for each due service. It asks instanceProvider for the
        // current service environment on every call, so each request runner gets the environment
        // as it stands at that moment.
        m_producer = new StatusRequestTimers(
            Clock.systemDefaultZone(),
            new ServiceStatusStore.StatusTimerStore(configuration),
            m_timerWorkQueue,
            m_executor,
            (serviceIdentity -> new ServiceStatusRequestRunner(
                instanceProvider.getCurrentServiceEnvironment(),
                serviceIdentity,
                m_eventBus,
                statusRequester,
                serviceEventsReporter,
                serviceStateFileSink)));

        // The status znode path comes from this node's unique identifier, so each agent writes
        // only under its own node.
        StatusNodeWriter node = new StatusNodeWriter(
            zkConnection,
            zkPaths.getStatusPath(nodeInfoProvider.getUniqueNodeIdentifier()));

        // The writer reads its delay and maximum interval from configuration and registers for
        // changes to the delay.
        m_writer = new StatusWriter(m_writerWorkQueue, node, configuration);

        m_serviceStateFileSink = serviceStateFileSink;
    }

    @PostConstruct
    void start()
    {
        // Both threads start before populateServices. The seeded events go into m_timerWorkQueue,
        // and the running timer thread drains them on its next pass.
        m_producer.start();
        m_writer.start();
        populateServices();
        // Registering last means bus events are handled only after the map already holds the saved
        // states.
        m_eventBus.register(this);
    }

    @PreDestroy
    void stop()
    {
        // shutdownNow interrupts running status requests and drops queued ones. After that the
        // store unsubscribes, and then both threads are told to stop.
        m_executor.shutdownNow();
        m_eventBus.unregister(this);
        m_producer.finish();
        m_writer.finish();
    }

    /**
     * Builds a readable message for the service and stores it. The message does not reach the
     * published statuses until the next state-change or status event rebuilds that service's
     * entry.
     */
    @Subscribe
    public void errorMessageHandler(ServiceErrorMessageUpdateEvent errorEvent)
    {
        ServiceIdentity identity = errorEvent.getData().getIdentity();
        Exception error = errorEvent.getData().getException();
        // getMessage can be null, so toString (class name plus any message) is used instead.
        String errorMessage = error.getMessage() != null ? error.getMessage() : error.toString();
        LOGGER.debug("Received status error event: {}:{}", identity, errorMessage);
        if (error instanceof ControlAppCommandException)
        {
            ControlAppCommandException controlAppCommandException = (ControlAppCommandException)error;
            // For control-app command failures, the exception lines found in the command's output
            // replace the generic message. An empty result keeps the original message.
            String extractedError = extractExceptionMessageFrom(controlAppCommandException.getCmdOutput());
            LOGGER.debug("Parsed Error Message for ControlAppCommandException: {}", extractedError);
            if (!Strings.isNullOrEmpty(extractedError))
            {
                errorMessage = extractedError;
            }
        }

        // Truncation happens after extraction, so joined multi-line extractions are also capped.
        // For example, a 700-character message becomes its first 600 characters plus "...".
        errorMessage = truncateErrorIfNecessary(errorMessage);
        m_serviceErrorMap.put(identity, errorMessage);
    }

    /**
     * Returns every matching line fragment from the command output, joined with newlines, or an
     * empty string when nothing matches. For example, "Caused by: a.b.FooException: bad" yields
     * "a.b.FooException: bad", because find may start a match in the middle of a line.
     */
    private String extractExceptionMessageFrom(String cmdOutput)
    {
        StringJoiner exceptions = new StringJoiner("\n");
        // Matches lines ending with "<qualified name>Exception: <message>".
        String exceptionMessageRegex = "((?>\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*\\.)*?\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*Exception:.*)$";

        // MULTILINE makes $ match at the end of each line, so one output can produce several
        // matches, one per exception line.
        Pattern exceptionMatcher = Pattern.compile(exceptionMessageRegex, Pattern.MULTILINE);
        Matcher matcher = exceptionMatcher.matcher(cmdOutput);
        while (matcher.find())
        {
            // Collect every exception message found in the output.
            exceptions.add(matcher.group(1));

        }

        return exceptions.toString();
    }

    private String truncateErrorIfNecessary(String errorMessage)
    {
        if (errorMessage.length() > ERROR_LENGTH_LIMIT)
        {
            return errorMessage.substring(0, ERROR_LENGTH_LIMIT) + "...";
        }
        else
        {
            return errorMessage;
        }
    }

    /**
     * Updates the status map for a service and always forwards the event to the timer thread,
     * delete events included, so that the service's timer is also removed or reset.
     */
    @Subscribe
    public void serviceStateChangeHandler(ServiceStateChangeEvent event)
    {
        ServiceIdentity identity = event.getData().getChange().getServiceIdentity();

        LOGGER.trace("ServiceStateChangeEvent received for {}. Delete Event {}. New State {}",
            identity.toString(),
            event.isDeleteEvent(),
            event.getData().getState().toString());

        if (event.isDeleteEvent())
        {
            // A delete drops both the status and the error, so later status updates for this
            // identity are ignored by computeIfPresent.
            m_serviceStatuses.remove(identity);
            m_serviceErrorMap.remove(identity);
        }
        else
        {
            // Runs before the status is built, so that a cleared message is not copied into the
            // new entry.
            clearErrorMessageIfServiceHasReachedRequestedState(identity, event.getData().getState());

            // A placeholder for a service seen for the first time. For an existing entry the merge
            // function keeps the previous process status, so this value is discarded.
            ServiceInstanceStatus status = ServiceInstanceStatusBuilder.newInstance()
                .withInstanceName(identity.getInstanceName())
                .withVersion(identity.getVersion())
                .withCurrentTimestamp()
                .withProcessStatus(ServiceProcessStatus.STATUS_UNAVAILABLE)
                .build();

            // The agent state is mapped by name with CurrentDeploymentState.valueOf. A state name
            // with no matching CurrentDeploymentState constant makes valueOf throw
            // IllegalArgumentException.
            SerializableServiceInstanceStatus pair = new SerializableServiceInstanceStatus(
                status,
                CurrentDeploymentState.valueOf(event.getData().getState().toString()),
                event.getData().getConfigurationMTime(),
                m_serviceErrorMap.get(identity));

            m_serviceStatuses.merge(identity, pair, MERGE_SERVICE_STATE);
        }

        // Offered after the map update. The timer thread may see the event only after its current
        // wait ends, or on its next poll.
        m_timerWorkQueue.offer(event);
    }

    /**
     * Clears the error whenever the state carries any non-null requested state; the value of that
     * requested state is not compared.
     */
    private void clearErrorMessageIfServiceHasReachedRequestedState(ServiceIdentity identity,
                                                                    AgentServiceState state)
    {
        if (state.getRequestedState() != null)
        {
            LOGGER.debug("Clearing error messages for {}", identity);
            m_serviceErrorMap.remove(identity);
        }
    }

    /**
     * Replaces the process status of a known service, keeping its deployment state and
     * configuration mtime and refreshing its error message. It then queues a full snapshot for the
     * writer.
     */
    @Subscribe
    public void serviceStatusChangeHandler(ServiceStatusUpdateEvent event)
    {
        LOGGER.trace("ServiceStatusUpdateEvent received for {}. New status {}",
            event.getData().getServiceIdentity().toString(),
            event.getData().getStatus().toString());
        // computeIfPresent ignores updates for services that are not in the map, such as deleted
        // ones. A snapshot is still queued in that case.
        m_serviceStatuses.computeIfPresent(event.getData().getServiceIdentity(), ((serviceIdentity, serviceStatus) ->
            new SerializableServiceInstanceStatus(
                event.getData().getStatus(),
                serviceStatus.getCurrentDeploymentState(),
                serviceStatus.getConfigurationMTime(),
                m_serviceErrorMap.get(serviceIdentity)
        )));

        // The snapshot is an immutable list sorted by the natural order of
        // SerializableServiceInstanceStatus, so later map changes do not alter what the writer
        // sees.
        ImmutableList.Builder<SerializableServiceInstanceStatus> listBuilder = new ImmutableList.Builder<>();
        m_serviceStatuses.values().stream()
            .sorted()
            .forEach(listBuilder::add);
        // Snapshots can pile up between writer runs; the writer uses only the last one and
        // discards the rest.
        m_writerWorkQueue.offer(listBuilder.build());
    }

    /**
     * Turns each saved service state into a non-delete state-change event and passes it through
     * the normal handler. This seeds both the status map and the timer queue exactly as live
     * events would.
     */
    private void populateServices()
    {
        LOGGER.info("Populating services");
        m_serviceStateFileSink.getServicesStates().forEach(
            (serviceIdentity, serviceStates) ->
            {

                // The event carries the requested state, the configuration mtime and the current
                // state from the file sink, so errors are cleared and deployment states are set
                // the same way as at runtime.
                ServiceStateChangeEvent event = new ServiceStateChangeEvent(new ServiceStateChangeEvent.AgentServiceStateRecord(
                    new ServiceIdentityStateChange(serviceIdentity, serviceStates.getRequestedState()),
                    serviceStates.getConfigurationMTime(),
                    serviceStates.getCurrentState()), false);
                LOGGER.info("service {}, current state {}, requested state: {}.",
                    serviceIdentity.toString(),
                    serviceStates.getCurrentState(),
                    serviceStates.getRequestedState());
                serviceStateChangeHandler(event);
            }
        );

    }

    /**
     * Manages the time between health checks per service instance.
     */
    static class StatusTimerStore
    {
        /**
         * Base backoff step. The n-th successive interval is n times this value, up to a
         * per-service maximum.
         */
        static final Duration STATUS_INTERVAL_INCREMENT = Duration.ofSeconds(10);
        /**
         * Maximum interval in seconds, used when the service has no "<base
         * name>.maxStatusIntervalSeconds" property.
         */
        static final int DEFAULT_MAX_STATUS_INTERVAL_SECONDS = 60;

        /**
         * Read and written by the timer thread and by completion callbacks on pool threads, so a
         * ConcurrentHashMap is used with per-key atomic merge and compute calls.
         */
        private Map<ServiceIdentity, ServiceTimer> m_serviceStatusTimers = new ConcurrentHashMap<>();
        /**
         * Null unless the test constructor sets it; getStatusIntervalIncrementDuration then falls
         * back to STATUS_INTERVAL_INCREMENT.
         */
        private Duration m_statusIntervalIncrement;
        private IConfiguration m_configuration;

        /**
         * Manages the information we need to know about a service instance.
         */
        class ServiceTimer
        {
            /**
             * The instant after which the service is due for its next status request.
             */
            private Instant m_queryTime;
            /**
             * True from submission of a request until its completion callback. While true, the
             * timer is excluded from due checks and from the next-wake calculation.
             */
            private boolean m_inProgress;
            /**
             * Multiplier for the next interval. It starts at 1 and stops growing once the interval
             * reaches the maximum.
             */
            private int m_requestCount;

            ServiceTimer(Instant queryTime)
            {
                m_queryTime = queryTime;
                m_inProgress = false;
                m_requestCount = 1;
            }

            /**
             * The copy always clears the in-progress flag, and updateUsage then sets the flag it
             * wants on the copy. Mapped values are replaced with new objects rather than changed
             * in place.
             */
            ServiceTimer(ServiceTimer copy)
            {
                m_queryTime = copy.m_queryTime;
                m_inProgress = false;
                m_requestCount = copy.m_requestCount;
            }

            void markInProgress()
            {
                m_inProgress = true;
            }

            void markNotInProgress()
            {
                m_inProgress = false;
            }

            boolean isInProgress()
            {
                return m_inProgress;
            }

            Instant getQueryTime()
            {
                return m_queryTime;
            }

            void setQueryTime(Instant queryTime)
            {
                m_queryTime = queryTime;
            }

            int getRequestCount()
            {
                return m_requestCount;
            }

            void incrementRequestCount()
            {
                m_requestCount++;
            }

            @Override
            public String toString()
            {
                return String.format("%s, InUse: %b, Count %d",
                    m_queryTime.toString(),
                    m_inProgress,
                    m_requestCount);
            }
        }

        StatusTimerStore(IConfiguration configuration)
        {
            m_configuration = configuration;
        }

        @VisibleForTesting
        StatusTimerStore(Duration statusIntervalIncrement, IConfiguration configuration)
        {
            this(configuration);
            m_statusIntervalIncrement = statusIntervalIncrement;
        }

        @VisibleForTesting
        boolean containsTimer(ServiceIdentity service)
        {
            return m_serviceStatusTimers.containsKey(service);
        }

        /**
         * Returns services that are not in progress and whose query time is strictly before now,
         * ordered earliest first in a LinkedHashSet. With A due at t=5, B due at t=2 and now t=6,
         * the result is [B, A]. Timers reset to Instant.EPOCH are always included.
         */
        Set<ServiceIdentity> getServicesNeedingStatusCheck(Instant now)
        {
            return m_serviceStatusTimers.entrySet().stream()
                .filter(t -> !t.getValue().isInProgress())
                .filter(t -> t.getValue().getQueryTime().isBefore(now))
                .sorted((t1, t2) -> t1.getValue().getQueryTime().compareTo(t2.getValue().getQueryTime()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        }

        /**
         * Earliest query time among idle timers, or Instant.MAX when there are none. With MAX, the
         * timer thread waits on the queue until an event or an interrupt arrives.
         */
        Instant getEarliestStatusCheck()
        {
            return m_serviceStatusTimers.values()
                .stream()
                .filter(t -> !t.isInProgress())
                .sorted((i1, i2) -> i1.getQueryTime().compareTo(i2.getQueryTime()))
                .map(ServiceTimer::getQueryTime)
                .findFirst()
                .orElse(Instant.MAX);
        }

        /**
         * Puts a fresh timer for each service, with count 1 and not in progress, replacing any
         * existing timer. This restarts the backoff from the first step.
         */
        void updateTimes(Set<ServiceIdentity> services, Instant time)
        {
            for(ServiceIdentity service : services)
            {
                m_serviceStatusTimers.merge(service, new ServiceTimer(time), (oldTimer, newTimer) ->
                {
                    LOGGER.trace("Updated Time, Service {} : {}", service.toString(), newTimer.toString());
                    return newTimer;
                });
            }
        }

        /**
         * Advances the due time of existing timers only. With the default 10s step and a 60s
         * maximum, successive intervals are 10, 20, 30, 40, 50 and then 60 seconds. When count 6
         * gives 60s, the interval is not below the maximum, so the maximum is used and the count
         * stays 6 from then on.
         */
        void incrementTimes(Set<ServiceIdentity> services, Instant now)
        {
            for(ServiceIdentity service : services)
            {
                m_serviceStatusTimers.computeIfPresent(service, (id, oldTimer) ->
                {
                    Duration newTime = getStatusIntervalIncrementDuration().multipliedBy(oldTimer.getRequestCount());
                    Duration maxStatusInterval = getMaxStatusInterval(service);
                    // The comparison is strict, so an interval equal to the maximum takes the
                    // capped branch and the count stops growing.
                    if (newTime.compareTo(maxStatusInterval) < 0)
                    {
                        LOGGER.trace("New time {}s, less than max {}s, incrementing.", newTime.getSeconds(),
                            maxStatusInterval.getSeconds());
                        oldTimer.incrementRequestCount();
                        oldTimer.setQueryTime(now.plus(newTime));
                    }
                    else
                    {
                        LOGGER.trace("New time {}s, greater than max {}s, using max.", newTime.getSeconds(),
                            maxStatusInterval.getSeconds());
                        oldTimer.setQueryTime(now.plus(maxStatusInterval));
                    }

                    LOGGER.trace("Incremented Time, Service {} : {}", service.toString(), oldTimer.toString());
                    return oldTimer;
                });
            }
        }

        /**
         * Returns Instant.MAX for services with no timer. A removed service therefore never
         * compares as earlier than the pending wake.
         */
        Instant getQueryTimeForServiceInstance(ServiceIdentity service)
        {
            ServiceTimer timer = m_serviceStatusTimers.get(service);
            if (timer != null)
            {
                return timer.getQueryTime();
            }
            return Instant.MAX;
        }

        /**
         * Changes only existing timers, so a service removed while its request was running stays
         * removed when the completion callback clears its usage.
         */
        void updateUsage(Set<ServiceIdentity> services, boolean inUse)
        {
            for(ServiceIdentity service : services)
            {
                m_serviceStatusTimers.computeIfPresent(service, (id, timer) ->
                {
                    ServiceTimer newTimer = new ServiceTimer(timer);
                    if (inUse)
                    {
                        newTimer.markInProgress();
                    }
                    else
                    {
                        newTimer.markNotInProgress();
                    }
                    LOGGER.trace("Updated Usage - Service {} : {}", id.toString(), newTimer.toString());
                    return newTimer;
                });
            }
        }

        void remove(Set<ServiceIdentity> services)
        {
            for(ServiceIdentity service : services)
            {
                LOGGER.trace("Removing service timer {}.", service.toString());
                m_serviceStatusTimers.remove(service);
            }
        }

        int size()
        {
            return m_serviceStatusTimers.size();
        }

        private Duration getStatusIntervalIncrementDuration()
        {
            return m_statusIntervalIncrement == null ? STATUS_INTERVAL_INCREMENT : m_statusIntervalIncrement;
        }

        /**
         * The key is built from the service's base name and read on each call. Each service type
         * can therefore have its own cap on the backoff interval.
         */
        Duration getMaxStatusInterval(ServiceIdentity serviceIdentity)
        {
            String propertyKey = serviceIdentity.getBaseName() + ".maxStatusIntervalSeconds";
            return Duration.ofSeconds(m_configuration.getProperty(propertyKey, Integer.class, DEFAULT_MAX_STATUS_INTERVAL_SECONDS));
        }
    }

    /**
     * A daemon thread that loops: submit due services, advance their timers, then sleep until the
     * next due time or until a state-change event or an interrupt arrives.
     */
    static class StatusRequestTimers extends Thread
    {
        /**
         * volatile because finish sets it from another thread while run reads it.
         */
        private volatile boolean m_hasFinished = false;
        /**
         * Written by this thread and read by completion callbacks on pool threads, which use it to
         * decide whether to wake this thread.
         */
        private volatile Instant m_nextWake;

        private final BlockingQueue<ServiceStateChangeEvent> m_work;
        private final ServiceStatusStore.StatusTimerStore m_statusTimerStore;
        private final ListeningExecutorService m_executor;
        private final Clock m_systemClock;
        private final Function<ServiceIdentity, ? extends Runnable> m_runnableProducer;

        // Services in these states get no status requests; their timers are removed.
        private static final EnumSet<AgentServiceState> SERVICE_STATES_WITHOUT_STATUS_CHECKS = EnumSet.of(
            AgentServiceState.NONE,
            AgentServiceState.DEPLOYING,
            AgentServiceState.DEPLOY_FAILED,
            AgentServiceState.REMOVING,
            AgentServiceState.REMOVE_FAILED
        );

        /**
         * Dispatches status requests as they become due, according to the interval for the service.
         * @param systemClock A clock that tells the system's time.
         * @param statusTimerStore A class to manage the time between status checks.
         * @param work A work queue to alert this class regarding state changes for services.
         * @param workExecutor An executor that will process all of the service status checks.
         * @param runnableProducer A class capable of actually issuing the status requests to
         *                         the service.
         */
        StatusRequestTimers(Clock systemClock,
                            ServiceStatusStore.StatusTimerStore statusTimerStore,
                            BlockingQueue<ServiceStateChangeEvent> work,
                            ExecutorService workExecutor,
                            Function<ServiceIdentity, ? extends Runnable> runnableProducer)
        {
            Preconditions.checkNotNull(systemClock, "Must provide a system clock.");
            Preconditions.checkNotNull(work, "Work queue cannot be null.");
            Preconditions.checkNotNull(statusTimerStore, "A timer store must be provided.");
            Preconditions.checkNotNull(workExecutor, "An executor must be provided");

            m_systemClock = systemClock;
            m_work = work;
            m_statusTimerStore = statusTimerStore;
            // The listening decorator makes submit return a ListenableFuture, so completion
            // callbacks can be attached.
            m_executor = MoreExecutors.listeningDecorator(workExecutor);
            m_runnableProducer = runnableProducer;
            setName(this.getClass().getSimpleName());
            setDaemon(true);
        }

        /**
         * Sets the flag first, then interrupts any blocking poll, so the loop sees the flag when
         * it next checks its condition.
         */
        void finish()
        {
            m_hasFinished = true;
            interrupt();
        }

        /**
         * Services are marked in progress before submission. The next pass, or a racing completion
         * callback, then treats the timer as busy until its request ends.
         */
        private void schedule(Set<ServiceIdentity> services)
        {
            // Mark the service as in use, so that it doesn't get picked again.
            m_statusTimerStore.updateUsage(services, true);

            for (ServiceIdentity service : services)
            {

                ListenableFuture<?> statusRequestFuture = m_executor.submit(m_runnableProducer.apply(service));
                // directExecutor runs the callback on the thread that completes the future,
                // normally the pool thread that ran the request.
                Futures.addCallback(statusRequestFuture, new FutureCallback<Object>()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        LOGGER.trace("Status request for {} completed with success.", service.toString());
                        handleCompletion();
                    }

                    @Override
                    public void onFailure(Throwable t)
                    {
                        LOGGER.trace("Status request for {} completed with failure {}.", service.toString(), t.toString());
                        // Failure ends the same way as success, so a failing request still clears
                        // the in-progress flag and the service gets checked again.
                        handleCompletion();
                    }

                    private void handleCompletion()
                    {
                        // getEarliestStatusCheck skipped this service while it was in progress, so
                        // the current sleep may miss it. For example, if m_nextWake is t=60 and
                        // incrementTimes set this service to t=40, the service is earlier, so the
                        // thread is interrupted to recompute its schedule.
                        m_statusTimerStore.updateUsage(ImmutableSet.of(service), false);
                        // If no wake is pending, or this service is due before the next wake, interrupt the
                        // timer thread so that it can recompute its schedule.
                        if (m_nextWake == Instant.MAX ||
                            m_statusTimerStore.getQueryTimeForServiceInstance(service).isBefore(m_nextWake))
                        {
                            LOGGER.trace("Interrupting the thread so that we can continue.");
                            StatusRequestTimers.this.interrupt();
                        }
                    }
                }, MoreExecutors.directExecutor());

            }
        }

        /**
         * Processes a batch of events in three groups: deletes, states that must not be checked,
         * and the rest. Removals are applied before resets, so a service with both a delete event
         * and a checkable event in one batch ends up with a fresh timer, whatever the order of the
         * events.
         */
        private void updateTimerStore(Set<ServiceStateChangeEvent> requests)
        {
            Predicate<ServiceStateChangeEvent> isDelete = RecordChangedEvent::isDeleteEvent;
            Predicate<ServiceStateChangeEvent> cannotRunStatusChecks = (serviceStateChangeEvent) ->
                SERVICE_STATES_WITHOUT_STATUS_CHECKS.contains(serviceStateChangeEvent.getData().getState());

            // Processes delete events.
            Set<ServiceIdentity> services = requests.stream()
                .filter(isDelete)
                .map(r -> r.getData().getChange().getServiceIdentity())
                .collect(Collectors.toSet());
            if (LOGGER.isTraceEnabled() && !services.isEmpty())
            {
                LOGGER.trace("Removing {} from timers, delete events.", services.toString());
            }
            m_statusTimerStore.remove(services);

            // Process events for services that cannot issue status requests - remove them from the timer.
            services = requests.stream()
                .filter(cannotRunStatusChecks)
                .map(r -> r.getData().getChange().getServiceIdentity())
                .collect(Collectors.toSet());
            if (LOGGER.isTraceEnabled() && !services.isEmpty())
            {
                LOGGER.trace("Removing {} from timers, services cannot run status checks.", services.toString());
            }
            m_statusTimerStore.remove(services);

            // Process the remaining services that can actually issue status requests. These will be reset to the
            // starting increment.
            services = requests.stream()
                .filter(isDelete.negate().and(cannotRunStatusChecks.negate()))
                .map(r -> r.getData().getChange().getServiceIdentity())
                .collect(Collectors.toSet());
            if (LOGGER.isTraceEnabled() && !services.isEmpty())
            {
                LOGGER.trace("Updating timers for {}", services.toString());
            }
            // Instant.EPOCH makes the reset services due on the very next pass, with the backoff
            // count back at 1.
            m_statusTimerStore.updateTimes(services, Instant.EPOCH);
        }

        @Override
        public void run()
        {
            // The do-while loop runs at least one pass even if finish was called before the thread
            // started.
            do
            {
                try
                {
                    // Interrupts from finish or from completion callbacks surface here as
                    // InterruptedException and simply start a new pass.
                    checkAndHandleWork();
                }
                catch (InterruptedException exp)
                {
                    //clear thread interruption flag - other wise run stucks on next pass.
                    Thread.interrupted();
                }
                catch (Exception ex)
                {
                    // Any other exception is logged, and the loop continues so the timers keep
                    // running.
                    LOGGER.error("Unhandled exception raised, and swallowed.", ex);
                }
            }
            while (!m_hasFinished);
        }

        /**
         * One scheduling pass. It reads the clock once and uses that instant for selecting due
         * services, advancing them and computing the wait.
         */
        private void checkAndHandleWork() throws Exception
        {
            Instant now = Instant.now(m_systemClock);

            Set<ServiceIdentity> servicesNeedingStatus = m_statusTimerStore.getServicesNeedingStatusCheck(now);

            if (LOGGER.isTraceEnabled())
            {
                LOGGER.trace("Found {} services of {} needing status checks [{}].",
                    servicesNeedingStatus.size(),
                    m_statusTimerStore.size(),
                    servicesNeedingStatus.stream().map(ServiceIdentity::toString)
                        .collect(Collectors.joining(", ")));
            }

            // Handle all of the services requiring status,
            schedule(servicesNeedingStatus);
            // Due times are advanced from now while the requests are still running; the
            // in-progress flag keeps these services out of selection until they finish.
            m_statusTimerStore.incrementTimes(servicesNeedingStatus, now);

            // Figure out when to wake from a nap.
            m_nextWake = m_statusTimerStore.getEarliestStatusCheck();
            LOGGER.trace("The next wake time is {}.", m_nextWake.toString());

            // If the next due time has already passed, the pass returns at once and schedules on
            // the next loop iteration without reading the queue. A zero wait still polls, and a
            // zero-length poll returns immediately.
            Duration untilNext = Duration.between(now, m_nextWake);
            if (untilNext.isNegative() && !untilNext.isZero())
            {
                // The next check is already due; skip waiting for work.
                return;
            }

            ServiceStateChangeEvent event = pollForWork(untilNext);
            // A null result means the poll timed out, so the next pass handles whatever has become
            // due.
            if (event == null)
            {
                return;
            }
            LOGGER.trace("Event {} received on queue.", event.toString());
            // If we get one event we can handle more than one, they may have piled up.
            Set<ServiceStateChangeEvent> requests = new HashSet<>();
            requests.add(event);

            // Collects every event queued so far, so a burst of state changes is handled in one
            // timer-store update.
            m_work.drainTo(requests);
            LOGGER.trace("Found {} requests in queue.", requests.size());

            updateTimerStore(requests);
        }

        /**
         * Waits in whole seconds when at least one second remains, dropping the fraction. For
         * example, 2.7s waits 2s, the next pass finds nothing due, and it then waits the remaining
         * 0.7s in milliseconds.
         */
        private ServiceStateChangeEvent pollForWork(Duration untilNext) throws InterruptedException
        {
            if (untilNext.getSeconds() > 0)
            {
                LOGGER.trace("Waiting for {} seconds, or until more work is provided.",
                    untilNext.getSeconds());
                return m_work.poll(untilNext.getSeconds(), TimeUnit.SECONDS);
            }
            else
            {
                LOGGER.trace("Waiting for {} milliseconds, or until more work is provided.",
                    untilNext.toMillis());
                return m_work.poll(untilNext.toMillis(), TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Its run method only schedules runPeriodicTask on a single-thread scheduled executor and then
     * returns, so the thread itself ends at once. The periodic writes all happen on the executor
     * thread.
     */
    static class StatusWriter extends Thread implements IPropertiesChangeListener
    {
        /**
         * Unit is minutes. A snapshot equal to the last one is still rewritten once this long has
         * passed since the last write.
         */
        public final static int AGENT_MAX_STATUS_INTERVAL_DEFAULT = 8; // 8 minutes
        /**
         * Unit is seconds. This is the fixed delay between the end of one periodic run and the
         * start of the next.
         */
        public final static int AGENT_STATUS_DELAY_DEFAULT = 10; // 10 seconds

        private final BlockingQueue<List<SerializableServiceInstanceStatus>> m_writerQueue;
        private final StatusNodeWriter m_statusNodeWriter;

        private ScheduledExecutorService m_scheduledExecutor;
        /**
         * Handle to the current schedule, kept so a change to the delay can cancel it and schedule
         * again.
         */
        private ScheduledFuture<?> m_scheduledFuture;
        private Duration m_writerDelay;
        private Duration m_writerMaxInterval;
        private Instant m_writeTimestamp;
        private boolean m_isRunning = false;
        /**
         * The last node that differed from the one before it. Equivalent nodes do not replace it.
         */
        private ServiceStatusNode m_previousNode = null;
        // If there was a failure to connect to ZK, agent should not
        // skip status write.
        private boolean m_lastWriteWasSuccessful = false;

        // Whether the status znode left from a previous run has been deleted yet.
        private boolean m_haveDeletedStatusZnode = false;

        /**
         * Constructor
         *
         * @param writerQueue A queue used to notify that there is new data for this node.
         * @param statusNodeWriter The status node for this particular TabadminAgent.
         */
        StatusWriter(BlockingQueue<List<SerializableServiceInstanceStatus>> writerQueue,
                     StatusNodeWriter statusNodeWriter,
                     IConfiguration config)
        {
            m_statusNodeWriter = statusNodeWriter;
            m_writerQueue = writerQueue;
            setName(this.getClass().getSimpleName());
            setDaemon(true);
            m_scheduledExecutor = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder()
                    .setNameFormat("StatusWriterExecutorThread-%d")
                    .build());
            m_writerMaxInterval = Duration.ofMinutes(config.getProperty("tabadminagent.statuswriter.max_interval_in_minutes",
                int.class, AGENT_MAX_STATUS_INTERVAL_DEFAULT));
            // Starts at Instant.MIN. The first write always takes the new-node branch because
            // m_previousNode is null.
            m_writeTimestamp = Instant.MIN;

            m_writerDelay = Duration.ofSeconds(
                config.getProperty("tabadminagent.statuswriter.delay.seconds",
                    int.class,
                    AGENT_STATUS_DELAY_DEFAULT)
            );

            // Only the delay property is watched, but each update also rereads the maximum
            // interval from the new properties.
            config.watchTheseProperties(ImmutableSet.of("tabadminagent.statuswriter.delay.seconds"),
                this, ServiceStatusStore.class.getName());
        }

        /**
         * Rereads both settings from the new properties. If the writer is running, it cancels the
         * current schedule without interrupting a write in progress, then calls run on the
         * notifying thread to schedule again with the new delay, starting with an immediate run.
         */
        @Override
        public void onPropertiesUpdate(Properties properties)
        {
            IConfiguration config = IConfiguration.getIConfigurationFromProperties(properties);
            Duration delay = Duration.ofSeconds(config.getProperty("tabadminagent.statuswriter.delay.seconds",
                int.class, AGENT_STATUS_DELAY_DEFAULT));

            LOGGER.info("Execution delay change detected, new delay: {} seconds", delay.getSeconds());
            m_writerDelay = delay;
            m_writerMaxInterval = Duration.ofMinutes(config.getProperty("tabadminagent.statuswriter.max_interval_in_minutes",
                int.class, AGENT_MAX_STATUS_INTERVAL_DEFAULT));
            LOGGER.trace("The maximum writer interval is now {} minutes.", m_writerMaxInterval.toMinutes());

            if (m_isRunning)
            {
                m_scheduledFuture.cancel(false);
                run();
            }
        }

        @Override
        public void start()
        {
            // The node writer is started before the thread, so it is ready before the first
            // scheduled write.
            m_statusNodeWriter.start();
            super.start();
        }

        void finish()
        {
            // Cleared first, so a later property update does not reschedule on the executor that
            // is being shut down.
            m_isRunning = false;
            LOGGER.info("Shutting down StatusWriter scheduled executor thread");
            m_scheduledExecutor.shutdown();
            LOGGER.info("Shutting down the StatusNodeWriter");
            m_statusNodeWriter.stop();
        }

        @Override
        public void run()
        {
            LOGGER.info("Starting StatusWriter scheduled executor with a periodic delay of {} seconds",
                m_writerDelay.getSeconds());

            // Initial delay 0 gives an immediate first run. scheduleWithFixedDelay throws
            // IllegalArgumentException for a non-positive delay, so the configured delay must be
            // at least one second.
            m_scheduledFuture = m_scheduledExecutor.scheduleWithFixedDelay(this::runPeriodicTask, 0, m_writerDelay.getSeconds(), TimeUnit.SECONDS);
            m_isRunning = true;
        }

        /**
         * Writes when the node differs from the last one, when the last write failed, or when more
         * than the maximum interval has passed since the last write. For example, with 8 minutes
         * and a successful write at t0, an equal node is skipped at t0+5min and written at
         * t0+9min, which also resets the timestamp.
         */
        private boolean shouldUpdateStatusNode(ServiceStatusNode node)
        {
            // if the current status node is the same as the previous status node we don't need to write it again
            // unless the last write failed or m_writerMaxInterval has passed since the last write
            if ((m_previousNode != null) && m_previousNode.equivalent(node))
            {
                if (m_lastWriteWasSuccessful && m_writeTimestamp != null && !Instant.now().isAfter(m_writeTimestamp.plus(m_writerMaxInterval)))
                {
                    LOGGER.trace("StatusWriter did not detect any changes in status and will not write status.");
                    return false;
                }
                else
                {
                    m_writeTimestamp = Instant.now();
                    return true;
                }
            }
            else
            {
                m_previousNode = node;
                m_writeTimestamp = Instant.now();
                return true;
            }
        }

        /**
         * Exceptions are caught because a scheduled task that throws is never run again by the
         * ScheduledExecutorService.
         */
        protected void runPeriodicTask()
        {
            try
            {
                List<List<SerializableServiceInstanceStatus>> listListStatuses = new ArrayList<>();

                // Drain the queue and write only the latest status, if any.
                int drainedCount = m_writerQueue.drainTo(listListStatuses);
                // With an empty queue nothing is written, so the periodic rewrite of stale data
                // only happens when a new snapshot arrives.
                if (drainedCount > 0)
                {
                    // process the last one
                    List<SerializableServiceInstanceStatus> statuses = listListStatuses.get(drainedCount - 1);

                    LOGGER.trace("StatusWriter received status data for {} services, ignoring {} previous updates",
                        statuses.size(),
                        drainedCount - 1);
                    ServiceStatusNode node = ServiceStatusNode.builder()
                        .withStatuses(statuses)
                        .build();

                    // delete the previous status znode only once.
                    if (!m_haveDeletedStatusZnode)
                    {
                        LOGGER.info("Deleting previous zookeeper status znode when agent starts.");
                        // The delete happens once, before the first write. If it throws, the flag
                        // stays false and the delete is tried again with the next snapshot.
                        m_statusNodeWriter.delete();
                        m_haveDeletedStatusZnode = true;
                    }

                    if (shouldUpdateStatusNode(node))
                    {
                        // Storing the result means a failed write is retried with the next
                        // snapshot, even if that snapshot is equivalent to this one.
                        m_lastWriteWasSuccessful = m_statusNodeWriter.write(node);
                    }

                }


            }
            catch (Exception ex)
            {
                // Catch/print everything, as we want to keep this thread alive.
                LOGGER.error("Unhandled exception thrown.", ex);
            }
        }
    }
}
