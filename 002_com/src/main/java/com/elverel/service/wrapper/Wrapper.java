package com.elverel.service.wrapper;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.tabadmin.configuration.process.ProcessConf;

import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Wrapper} is a process that spawns and monitors one
 * additional process (via {@link ProcessManager} which must be passed into its constructor.
 *
 * @see ProcessManager
 */
public abstract class Wrapper {
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final AtomicBoolean m_running = new AtomicBoolean(false);
  /**
   * Starts true so that the initial reload in start() runs without a trigger.
   */
  private final AtomicBoolean m_reload = new AtomicBoolean(true);
  private final ScheduledExecutorService m_executor;
  private final WrapperInfo m_info;
  private final ProcessManager m_manager;
  private final ProcessConf m_conf;
  /**
   * The epoch lies far outside any grace period, so the initial reload is not delayed.
   */
  private Instant m_lastReloadInstant;

  /**
   * Callback executed when {@link #start()} is invoked. This method is
   * called before any reloads execute.
   */
  protected abstract void onStart();

  /**
   * Callback executed when {@link #stop()} is invoked.
   */
  protected abstract void onStop();

  /**
   * Callback executed when a configuration reload is requested. Any
   * dynamic configuration is passed to this method's arguments.
   * Subclasses typically use this method to parse their relevant
   * configuration options.
   *
   * @param dynamicConfig dynamic config
   * @param instanceInfo cluster info
   */
  protected abstract void onReload(Properties dynamicConfig,
                                   ListMultimap<String,
                                   ServiceInstanceInfo> instanceInfo);

  /**
   * Called by a subclass' constructor.
   *
   * @param info defines the wrapper and all of its options
   * @param manager manages the process spawned by this wrapper
   * @param conf provides the list of properties used to populate the
   *        properties file used by the process
   *
   * @throws IllegalArgumentException when any of parameters fails a
   *         pre-condition
   */
  protected Wrapper(WrapperInfo info,
                    ProcessManager manager,
                    ProcessConf conf) {
    Preconditions.checkArgument(info != null, "info is null");
    Preconditions.checkArgument(manager != null, "manager is null");
    Preconditions.checkArgument(conf != null, "conf is null");

    m_info = info;
    m_manager = manager;
    m_conf = conf;
    m_lastReloadInstant = Instant.ofEpochSecond(0);

    // One daemon thread named wrapper-1, wrapper-2, and so on. Reloads never run in parallel, and
    // the thread does not keep the JVM alive.
    m_executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
      private final AtomicInteger m_count = new AtomicInteger(0);

      @Override
      public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setName("wrapper-" + m_count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
      }
    });
  }

  /**
   * Starts the wrapper: calls {@link #onStart()}, performs an initial
   * reload and schedules periodic reloads. Executed once.
   */
  @PostConstruct
  public final void start() {
    if (!m_running.compareAndSet(false, true)) {
      return;
    }

    // onStart runs first and the initial reload runs on the caller's thread, so the manager is
    // started before start() returns.
    onStart();
    reload();

    final Duration reloadInitialDelay = m_info.getReloadInitialDelay();
    final Duration reloadDelay = m_info.getReloadDelay();
    getLogger().info("Scheduling reload interval. Initial {}, delay {}.",
                     reloadInitialDelay,
                     reloadDelay);
    // Fixed delay: the next reload is timed from the end of the previous one.
    m_executor.scheduleWithFixedDelay(() -> {
                                        try {
                                          reload();
                                        }
                                        catch (RuntimeException e) {
                                          getLogger().error("Reload failed; will retry", e);
                                          m_reload.set(true);
                                        }
                                      },
                                      reloadInitialDelay.toMillis(),
                                      reloadDelay.toMillis(),
                                      TimeUnit.MILLISECONDS);
  }

  /**
   * Stops the service: calls the callback {@link #onStop()}, waits the
   * configured amount of time for the manager to terminate, and force
   * stops the manager after this delay expires if necessary.
   */
  @PreDestroy
  public final void stop() {
    if (!m_running.compareAndSet(true, false)) {
      return;
    }

    // Each teardown step has its own try so a failure in one does not skip the later ones.
    try {
      onStop();
    }
    catch (Exception e) {
      getLogger().warn("Error while tearing down", e);
    }

    try {
      // Interrupts a reload in progress; ProcessManager.restart() checks the interrupt and skips
      // the restart.
      m_executor.shutdownNow();
    }
    catch (Exception e) {
      getLogger().warn("Error while shutting down executor", e);
    }

    try {
      // Must come before awaitTermination, which throws while the manager is still running.
      m_manager.stop();
    }
    catch (Exception e) {
      getLogger().warn("Error while shutting down manager", e);
    }

    // awaitTermination rejects a delay of 0 or less. A configured shutdownProcessDelay of 0 lands
    // in the catch below, without the forced stop.
    try {
      // give a chance for the process to stop itself
      // after systems are down...
      if (!m_manager.awaitTermination(m_info.getShutdownProcessDelay()
                                            .toMillis(),
                                      TimeUnit.MILLISECONDS)) {
        // terminate forcibly
        getLogger().warn("Graceful stop of manager failed; force terminating");
        // force skips the running check that the earlier stop() has already consumed.
        m_manager.stop(true);
      }
    }
    catch (Exception e) {
      getLogger().warn("Error while stopping manager", e);
    }
  }

  /**
   * Reloads the configuration: invokes the callback
   * {@link #onReload(Properties, ListMultimap)} to get the latest
   * dynamic configuration, creates a new configuration object, and
   * determines if it is identical to the current configuration (if
   * there is any). If the configuration has changed, forces a restart
   * of the process.
   */
  private synchronized void reload() {
    if (!m_reload.get()) {
      return;
    }

    if (!m_running.get()) {
      getLogger().debug("not reloading - gateway is not running");
      return;
    }

    final Duration timeSinceLastReloadRequest =
        Duration.between(m_lastReloadInstant, Instant.now());
    // A trigger defers the reload until the grace period has passed with no new trigger. For
    // example, with 10000 ms and a trigger at T, the first tick after T+10 s reloads, and each new
    // trigger moves T.
    if (timeSinceLastReloadRequest.compareTo(m_info.getReloadGracePeriod()) < 0) {
      getLogger().debug("not reloading yet - grace period remaining: {} s",
                        m_info.getReloadGracePeriod()
                              .minus(timeSinceLastReloadRequest)
                              .getSeconds());
      return;
    }

    if (!m_reload.compareAndSet(true, false)) {
      // This reload may have occurred during the grace period check above,
      // but if not executing this method consecutively it ensures that this
      // call will/should only execute once from the last valid reload.
      return;
    }

    // Fresh containers each time, so onReload fills them from empty.
    final Properties dynamicConfig = new Properties();
    final ListMultimap<String, ServiceInstanceInfo> instanceInfo = ArrayListMultimap.create();
    onReload(dynamicConfig, instanceInfo);
    boolean restart;
    try {
      // Reregister if the Node hostname has changed from "localhost"
      reregisterIfNecessary(instanceInfo);
      restart = m_conf.generate(m_info.getStaticProperties(),
                                dynamicConfig,
                                instanceInfo,
                                m_info.getRegistration());
    }
    catch (final Exception e) {
      // A failed configuration generation is fatal: shut down the
      // process rather than attempting to continue further.
      getLogger().error("Configuration generation failed; exiting", e);
      // The throw follows an exit call that is not expected to return; it also leaves restart
      // assigned on every path that reaches the code below.
      System.exit(1);
      throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1830921037),
          TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
    }

    // Checked again because stop() does not take this lock and may run while configuration is
    // generated.
    if (m_running.get()) {
      if (m_manager.isRunning()) {
        if (!restart) {
          getLogger().info("Configuration unchanged; ignoring");
          return;
        }

        getLogger().info("Configuration changed; restarting");
        m_manager.restart();
      }
      else {
        // The first successful reload starts the manager; later ones restart it only when generate
        // reports a change.
        m_manager.start();
      }
    }
    else {
      getLogger().debug("Not running. Ignoring configuration change");
    }
  }

  /**
   * If all service instances report a single host other than
   * {@code localhost}, unregisters and registers again. This will end
   * up being triggered every time any wrapper from a Node discovers new
   * cluster information and regenerates the conf files.
   */
  private void reregisterIfNecessary(ListMultimap<String, ServiceInstanceInfo> instanceInfo) {
    final Set<String> hosts = new HashSet<>();
    for (final ServiceInstanceInfo info : instanceInfo.values()) {
      hosts.add(info.getHost());
    }
    // Needs exactly one distinct host. With no instances the set is empty and nothing happens. The
    // re-registration repeats on every reload that reaches this point while the condition holds.
    if (hosts.size() == 1 && !hosts.contains("localhost")) {
      getLogger().info("Node hostname has changed from 'localhost' to its FQDN. Updating registration...");
      ServiceRegistrationHolder reg = m_info.getRegistration();
      reg.unregister();
      reg.register();
    }
  }


  /**
   * Informs the wrapper that a reload has been requested.
   */

  protected void triggerReload() {
    // Moving the instant restarts the grace period even if a reload is already pending.
    m_lastReloadInstant = Instant.now();
    m_reload.set(true);
    getLogger().debug("reload triggered");
  }

  /**
   * Returns the wrapper info.
   */
  protected final WrapperInfo getInfo() {
    return m_info;
  }

  /**
   * Returns a logger. The logger has the classname of this instance as
   * its name. May be used by subclasses.
   */
  protected final Logger getLogger() {
    return m_logger;
  }
}
