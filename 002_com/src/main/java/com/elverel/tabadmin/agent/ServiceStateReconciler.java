/*
 * Keeps the services on this node in line with what the cluster record requests. A cluster node
 * change or a service status event starts a repeating check on a single daemon thread and replaces
 * any earlier check. Each run compares the node's requested service states with the current states
 * from the state file sink. While they differ, it posts a ServiceStateReconciliationEvent on the
 * same bus; once they match, it cancels itself. The delay comes from configuration, can change at
 * runtime, and falls back to one minute when it is not positive.
 */
package com.elverel.tabadmin.agent;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.tabadmin.agent.core.events.ServiceStateReconciliationEvent;
import com.elverel.tabadmin.agent.core.events.ServiceStatusReconciliationEvent;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.topology.TopologyManager;
import com.elverel.tabadmin.agent.topology.events.ClusterNodeRecordChangedEvent;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;
import com.elverel.tabadmin.topology.ClusterNode;

import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Listens for ClusterNodeRecordChangedEvent and ServiceStatusReconciliationEvent and schedules a reconciliation
 * task that compares the node's requested service states with the current ones and posts a reconciliation
 * event if needed.
 */
@Component
public class ServiceStateReconciler implements IPropertiesChangeListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStateReconciler.class);

    /**
     * Delay in milliseconds, used both before the first run and between runs.
     */
    public static final String STATE_RECONCILER_DELAY_CONFIGURATION_KEY = "tabadminagent.state_machine.reconciler.delay_milliseconds";

    private static final long DEFAULT_STATE_RECONCILER_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(1);

    private final ScheduledExecutorService m_scheduledExecutor;
    private final ServiceStateFileSink m_serviceStateSink;
    private final EventBus m_eventBus;
    private final IConfiguration m_configuration;

    /**
     * Volatile because the properties callback may write it on a different thread than the event
     * handlers that read it. A new value applies only to tasks scheduled afterwards.
     */
    private volatile Duration m_reconcilerDelay = Duration.ofMillis(DEFAULT_STATE_RECONCILER_DELAY_MILLIS);
    /**
     * Each handler cancels the task held here before storing its replacement, so only the latest
     * task keeps running.
     */
    private volatile ScheduledFuture<?> m_reconciliationTask;

    @Autowired
    public ServiceStateReconciler(@Qualifier("inputStateChanges") EventBus inputEventBus, ServiceStateFileSink serviceStateSink, IConfiguration configuration)
    {
        m_serviceStateSink = serviceStateSink;
        m_eventBus = inputEventBus;
        // A single daemon thread runs every check, so checks never overlap and the thread does not
        // keep the JVM alive.
        m_scheduledExecutor = Executors.newScheduledThreadPool(1, new ThreadFactoryBuilder().setDaemon(true).setNameFormat("ServiceStateReconciler-%d").build());
        m_configuration = configuration;

        try {
            // If watching is unsupported, the delay read below stays fixed for the bean's
            // lifetime.
            configuration.watchTheseProperties(ImmutableSet.<String>of(STATE_RECONCILER_DELAY_CONFIGURATION_KEY), this, AgentServiceStateMachine.class.getName());
        } catch (UnsupportedOperationException e) {
            LOGGER.warn("The provided IConfiguration instance does not support dynamic properties updates.");
        }

        updateProperties(m_configuration);
    }

    @PostConstruct
    public void start()
    {
        m_eventBus.register(this);
    }

    @PreDestroy
    public void stop()
    {
        // Under the JDK scheduled executor's default policy, shutdown cancels the pending periodic
        // reconciliation task.
        m_scheduledExecutor.shutdown();
        m_eventBus.unregister(this);
    }

    /**
     * Handles cluster records change events. Schedules reconciliation tasks to determine current service status.
     *
     * @param event cluster update event
     */
    @Subscribe
    public synchronized void handleClusterNodeRecordChangeEvent(ClusterNodeRecordChangedEvent event)
    {
        LOGGER.info("Received ClusterNodeRecordChangedEvent. Scheduling a reconciliation task in {}ms", m_reconcilerDelay.toMillis());

        if (m_reconciliationTask != null) {
            LOGGER.debug("Canceling previously scheduled reconciliation task.");
            // cancel(false) lets a run already in progress finish. Making both handlers
            // synchronized keeps the cancel-and-replace steps from interleaving.
            m_reconciliationTask.cancel(false);
        }

        // With the default 60000 ms, an event at time t gives a first check at t plus 60 s. After
        // that a check runs 60 s after each run ends, until the states match.
        m_reconciliationTask = new ReconciliationRunnable(event.getData(), event.getEventTime(), "ClusterRecordNodeChangedEvent").schedule(m_reconcilerDelay.toMillis(), m_reconcilerDelay.toMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Handles services status event.
     *
     * @param event service status event
     */
    @Subscribe
    public synchronized void handleServiceStatusEvent(ServiceStatusReconciliationEvent event)
    {
        LOGGER.info("Handling ServiceStatusReconciliationEvent. Scheduling a reconciliation task in {}ms", m_reconcilerDelay.toMillis());

        if (m_reconciliationTask != null) {
            LOGGER.debug("Canceling previously scheduled reconciliation task.");
            m_reconciliationTask.cancel(false);
        }

        // Whichever event arrived last decides which node's requested states are checked.
        m_reconciliationTask = new ReconciliationRunnable(event.getClusterNode(), event.getEventTime(), "ServiceStatusReconciliationEvent").schedule(m_reconcilerDelay.toMillis(), m_reconcilerDelay.toMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPropertiesUpdate(Properties properties)
    {
        updateProperties(IConfiguration.getIConfigurationFromProperties(properties));
    }

    private void updateProperties(IConfiguration configuration)
    {
        Duration reconcilerDelay = Duration.ofMillis(configuration.getProperty(STATE_RECONCILER_DELAY_CONFIGURATION_KEY, Long.class, DEFAULT_STATE_RECONCILER_DELAY_MILLIS));

        // For example, a configured value of 0 or -500 becomes 60000 ms.
        if (reconcilerDelay.isZero() || reconcilerDelay.isNegative()) {
            LOGGER.warn("Service state reconciler delay should be greater than 0. Using default of {}ms", DEFAULT_STATE_RECONCILER_DELAY_MILLIS);
            reconcilerDelay = Duration.ofMillis(DEFAULT_STATE_RECONCILER_DELAY_MILLIS);
        }

        // The field is assigned and the change logged only when the value actually changes, so
        // repeated notifications are silent.
        if (!m_reconcilerDelay.equals(reconcilerDelay)) {
            LOGGER.info("State reconciler delay changed from {} to {}.", m_reconcilerDelay, reconcilerDelay);
            m_reconcilerDelay = reconcilerDelay;
        }
    }

    /**
     * Runnable that acts as a reconciler between a node's current service states and its requested
     * service states by posting a ServiceStateReconciliationEvent while they differ
     */
    private class ReconciliationRunnable implements Runnable
    {
        private final ClusterNode m_node;
        private final long m_eventTime;
        private final String m_eventName;
        /**
         * Set by schedule, and run uses it to cancel itself, so the runnable must be started
         * through schedule.
         */
        ScheduledFuture<?> m_self;

        public ReconciliationRunnable(ClusterNode node, long eventTime, String eventName)
        {
            m_node = node;
            m_eventTime = eventTime;
            m_eventName = eventName;
        }

        @Override
        public void run()
        {
            // Requested states come from the node captured when the event arrived, while current
            // states are read fresh from the sink on every run.
            boolean isEquals = TopologyManager.getRequestedServiceStates(m_node)
                    .equals(ServiceStateReconciler.this.m_serviceStateSink.getServicesCurrentState());

            if (!isEquals) {
                LOGGER.info("Current state of services differ from last " + m_eventName + ". Posting ServiceStateReconciliationEvent.");
                // Carries the original event time and is posted again on every run until the
                // states agree.
                m_eventBus.post(new ServiceStateReconciliationEvent(m_node, m_eventTime));
            } else {
                LOGGER.debug("Current state of services equal last  " + m_eventName + ". Stopping reconciliation task.");
                m_self.cancel(false);
            }
        }

        protected ScheduledFuture<?> schedule(long initialDelay, long delay, TimeUnit unit)
        {
            m_self = m_scheduledExecutor.scheduleWithFixedDelay(this, initialDelay, delay, unit);
            return m_self;
        }
    }
}
