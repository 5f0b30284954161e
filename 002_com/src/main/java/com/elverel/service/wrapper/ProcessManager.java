package com.elverel.service.wrapper;

import com.google.common.base.Preconditions;
import com.elverel.exec.TabProcessRunner;
import com.elverel.process.AbstractSystemProcessFactory;
import com.elverel.process.ISystemProcess;
import com.elverel.process.SystemProcessFactoryFactory;
import com.elverel.process.linux.LinuxSystemProcess;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.service.ServiceEnvironment;

import java.io.FileNotFoundException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance of {@link ProcessManager} spawns one child process and
 * retries that process if it dies. The individual parameters of the
 * process (e.g., the name of the process binary, the logfile name, the
 * process arguments) are configurable via overrides of the
 * {@link #getCmdline(ServiceEnvironment, String)} method.
 * <p/>
 * Restarts can be triggered via {@link #restart()} and/or
 * {@link #doRestart(ISystemProcess)}.
 * <p/>
 * Failure mgmt: To avoid spawning the process indefinitely in case of
 * repeated failures, this class has a counter that is incremented every
 * time the process fails and is reset a certain period of time after
 * the first counted failure. Also, this class has a limit of the number
 * of automatic retries. If this limit is hit, the class exits.
 * <p/>
 * Thread safety: public methods are thread safe.
 * <p/>
 * IMPORTANT: {@link #start()} and {@link #stop()} must be called
 * explicitly. This is the case so that subclasses can perform
 * additional setup/teardown before/after the process is spawned (or to
 * force an immediate spawn of the process).
 * <p/>
 * A last resort for failed startups can be performed in {@link #doLastResortWhenFailingToStart(ServiceEnvironment)} method, which should ideally terminate the server to avoid flip-flopping the server currently failing to start.  
 */
public abstract class ProcessManager {
  /**
   * Set once start() spawns the process, and cleared by the stop() call that wins; while it is
   * set, an exit of the current process leads to a respawn.
   */
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final AtomicBoolean m_running = new AtomicBoolean(false);
  /**
   * True from a successful spawn until the exit callback for that process runs; awaitTermination()
   * polls it.
   */
  private final AtomicBoolean m_alive = new AtomicBoolean(false);
  /**
   * Marks only the next exit as requested; handleOnExit clears it with getAndSet.
   */
  private final AtomicBoolean m_restarting = new AtomicBoolean(false);

  private final ServiceEnvironment m_env;
  private final String m_processName;
  private final AbstractSystemProcessFactory m_processFactory;
  private final String m_rootDir;
  private final String m_logfile;
  private ISystemProcess m_process;
  private long m_numFailures;
  /**
   * Starts at 0, so the first exit is always more than FAILURE_EXPIRATION after it and opens a new
   * window with a count of 1.
   */
  private long m_firstFailure;

  /**
   * The period of time after which the value of {@link #m_numFailures}
   * is reset.
   */
  private static final long FAILURE_EXPIRATION = 30000L;

  /**
   * The maximum number of automatic retries of the process before the
   * server exits. The automatic retries are only done if the process
   * keeps failing in a period of at most {@link #FAILURE_EXPIRATION}.
   */
  private static final long MAX_FAILURES = 10L;

  /**
   * Subclasses must implement this method to identify the command line
   * (command name + arguments) to be used to spawn the child process.
   * 
   * @param  env the service environment
   * @param  logfile value of {@link #m_logfile}
   *
   * @return the child process' command line (command name + arguments)
   */
  protected abstract String getCmdline(ServiceEnvironment env,
                                       String logfile);

  /**
   * Called by subclass' constructor.
   *
   * @param  env service environment
   * @param  processName child process name, displayed in process
   *         listings such as *top*; must be non-empty; no
   *         correctness checking performed
   *
   * @throws IllegalArgumentException if either argument fails its
   *         pre-condition
   */
  protected ProcessManager(ServiceEnvironment env, String processName) {
    Preconditions.checkArgument(env != null, "env is null");
    Preconditions.checkArgument(StringUtils.isNotBlank(processName),
                                "processName is blank or null");

    m_env = env;
    m_processName = processName;
    m_processFactory = SystemProcessFactoryFactory.newInstance();
    m_rootDir = m_env.getServiceDir().toString();
    // The same path goes to getCmdline and to the process factory: the service log dir plus
    // "startup.log".
    m_logfile = Paths.get(m_env.getLogDir().toString(),
                          "startup.log")
                     .toString();
  }

  /**
   * Spawns the process. Further calls are ignored.
   *
   * @throws IllegalStateException if the process is already running
   */
  public final synchronized void start() {
    // Only the first call spawns the process
    if (!m_running.compareAndSet(false, true)) {
      // A repeated start() returns here without an exception, so the state check below only guards
      // a process still alive from an earlier run.
      return;
    }

    // Process needs to be dead...
    if (m_alive.get()) {
      m_running.set(false);
    }
    Preconditions.checkState(!m_alive.get(), "process already running");

    getLogger().info("starting...");
    spawn();
  }

  /**
   * Calls {@link #stop(boolean)} with its parameter set to false.
   */
  public final void stop() {
    stop(false);
  }


  /**
   * Non-blocking full stop. The process may still be producing output
   * and cleaning up internal resources in the background as the
   * function returns. To wait for the process to terminate use
   * {@link #awaitTermination(long, TimeUnit)}.
   *
   * @param force whether to force stop an already dead or dying process
   *
   */
  public final void stop(boolean force) {
    // Without force, only the caller that flips m_running from true to false goes on. With force,
    // the flag is cleared but not required, so a forced stop still works after an ordinary stop()
    // has already cleared it.
    if (!m_running.compareAndSet(true, false) && !force) {
      getLogger().error("stop requested, but the process is not running, ignoring. ");
      return;
    }
	
    // Read outside the lock; a process whose exit callback already ran is not signalled again.
    if (!m_alive.get()) {
      getLogger().error("stop requested, but the process is not alive, ignoring. ");
      return;
    }
    
    // Synchronize around process startup and shutdown so that the exit
    // handler sees the correct state for a given process
    synchronized (this) {
      // m_running is already false here, so an exit callback that waits on this lock logs the exit
      // and does not respawn.
      getLogger().info("stopping {}", m_process.getProcessId());

      if(m_process instanceof LinuxSystemProcess) {
        LinuxSystemProcess lprocess = (LinuxSystemProcess)m_process;
        if (force) {
          // Children are killed before the parent. Once the parent is gone, its children are
          // re-parented and "pkill -P pid" would no longer match them.
          TabProcessRunner pkill =
              com.elverel.exec.TabProcessRunner.newInstance()
                                                       .withCommands("/usr/bin/pkill",
                                                                     "-P", Integer.toString(lprocess.getProcessId()),
                                                                     "--signal",
                                                                     "SIGKILL");
          try {
            // Waits up to 30 s for pkill. If it fails, the exception propagates and the parent is
            // not sent SIGKILL.
            pkill.execute(Duration.ofSeconds(30));
          }
          catch (Exception ex) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(255708053),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
          }
          lprocess.sendSignal("SIGKILL");
        } else {
          // SIGTERM lets the process run its own shutdown; a forced stop is needed to kill it
          // outright.
          lprocess.sendSignal("SIGTERM");
        }
      }
      else {
        // Processes other than LinuxSystemProcess are ended through the generic interface for both
        // forced and normal stops.
        m_process.terminate();
      }
    }
  }

  /**
   * Restarts the process. The restart is non-blocking: the process may
   * still be producing output and cleaning up internal resources in
   * the background as the method returns. This method delegates to
   * {@link #doRestart(ISystemProcess)} which must execute the actual
   * restart synchronously.
   *
   * @throws IllegalStateException if the process is not running; if the
   *         process is not alive
   */
  public final synchronized void restart() {
    // Process needs to be running and alive...
    Preconditions.checkState(m_running.get(), "not running");
    Preconditions.checkState(m_alive.get(), "process not running");

    // Thread.interrupted() also clears the flag. A reload thread interrupted by the executor's
    // shutdownNow() returns here instead of restarting a process that is being stopped.
    if (Thread.interrupted()) {
      getLogger().info("Thread has been interrupted. Exiting.");
      return;
    }

    getLogger().info("restarting {}...", m_process.getProcessId());
    // Runs under this object's lock, so doRestart must not block on the process exit: the exit
    // callback needs the same lock.
    doRestart(m_process);
  }

  /**
   * Blocking wait for process termination. This method is called at the
   * end of {@link Wrapper#stop()}.
   *
   * @param  delay delay period; must be positive
   * @param  units delay units; must not be null
   *
   * @return false is the termination has timed out; true if the process
   *         has terminated
   * @throws IllegalArgumentException if either argument fails its
   *         pre-condition
   * @throws IllegalStateException if {@link #stop()} has not been called
   */
  public final boolean awaitTermination(long delay, TimeUnit units) {
    // ensure #stop() is called first
    Preconditions.checkState(!m_running.get(), "still running");
    Preconditions.checkArgument(delay > 0L, "delay <= 0");
    Preconditions.checkArgument(units != null, "units is null");

    // Deadline in wall-clock millis; for example, delay 5 with SECONDS gives now + 5000. Polling
    // every 100 ms may overrun it by about one interval.
    final long limit = System.currentTimeMillis() + units.toMillis(delay);
    while (m_alive.get()) {
      try {
        Thread.sleep(100L);
      }
      catch (final InterruptedException e) {
        throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-680146026),
            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
      }
      if (System.currentTimeMillis() > limit) {
        return false;
      }
    }

    return true;
  }

  /**
   * Called by {@link #restart()} to perform the actual restart.
   * Non-blocking. The default implementation terminates the process.
   * Subclasses must override this method to perform more specialized
   * termination.
   *
   * @param  process the currently running process
   */
  protected void doRestart(ISystemProcess process) {
    // Set before terminate() so that the resulting exit is logged as requested. It still counts
    // toward the failure limit like any other exit.
    m_restarting.set(true);
    process.terminate();
  }

  /**
   * Called in case of repeated startup failures. Should ideally terminate the process. The default implementation does nothing.
   * 
   * @param env service environment
   * 
   */
  protected void doLastResortWhenFailingToStart(ServiceEnvironment env) {
  }
  
  /**
   * Spawns the process. Must be executed synchronously.
   *
   * @throws IllegalStateException if the process is already running
   * @throws TableauRuntimeException if process creation fails
   */
  private synchronized void spawn() {
    // Process must be inactive..
    Preconditions.checkState(!m_alive.get(), "process already running");

    // Asked again on every spawn, so a respawn picks up whatever the subclass returns at that
    // moment.
    final String cmdline = getCmdline(m_env, m_logfile);
    Preconditions.checkState(StringUtils.isNotBlank(cmdline),
                             "cmdline is blank or null");

    getLogger().info("creating process with '{}'...", cmdline);
    try {
      // The callback receives the process object; handleOnExit compares it by identity with
      // m_process.
      m_process = m_processFactory.newInstance(m_processName,
                                               cmdline,
                                               m_rootDir,
                                               m_logfile,
                                               this::handleOnExit);
    }
    catch (FileNotFoundException e) {
      throw new TableauRuntimeException("creating process failed", new ServerStatusInfo(new TableauErrorCode(-1674493119),
          TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
    }

    getLogger().info("starting...");
    m_process.start();
    getLogger().info("started {}", m_process.getProcessId());
    // Set only after start() returns. Both spawn and handleOnExit hold this lock, so an exit
    // callback for the new process runs only after this line.
    m_alive.set(true);
  }

  /**
   * Called on process termination. If {@link #m_running} is true, this
   * method assumes the process has terminated unexpectedly and forces a
   * new spawn. This method is called synchronously.
   *
   * @param  incomingProcess the system process that has terminated
   *
   * @throws TableauRuntimeException if process creation fails
   */
  private synchronized void handleOnExit(ISystemProcess incomingProcess) {
    // We are only interested in notifications from our current process
    // Can get a notification when starting and stopping a process
    if (incomingProcess != m_process) {
      return;
    }

    // From here on, the notification refers to the current process.
    m_alive.set(false);
    final int pid = m_process.getProcessId();
    final int exitCode = m_process.getExitCode();

    // If we are not running..
    if (!m_running.get()) {
      getLogger().info("{} terminated with exit code {}", pid, exitCode);
      return;
    }

    // getAndSet clears the flag, so only one exit per doRestart call is treated as requested.
    if (m_restarting.getAndSet(false)) {
      // This termination is as the result of a #restart() request
      getLogger().info("{} terminated via restart request with exit code {}; restarting",
                       pid,
                       exitCode);
    }
    else {
      // The process has terminated unexpectedly
      getLogger().error("{} terminated unexpectedly with exit code {}; restarting",
                        pid,
                        exitCode);
    }

    // Update failure counters; ensure counter are reset after
    // FAILURE_EXPIRATION ms
    final long now = System.currentTimeMillis();
    // The window is fixed, not sliding. It opens at the first exit counted after more than 30000
    // ms. With exits at T and nine more before T+30000, the count reaches 10 and the service
    // exits. An exit at T+31000 instead resets the count to 1.
    if (now - m_firstFailure > FAILURE_EXPIRATION) {
      m_numFailures = 1L;
      m_firstFailure = now;
    }
    else {
      m_numFailures += 1L;
      if (m_numFailures >= MAX_FAILURES) {
        getLogger().error("process has terminated {} or more times in the last {} ms; shutting down",
                          m_numFailures,
                          FAILURE_EXPIRATION);

        // Subclass hook that runs before the JVM exits with status 1; no respawn follows.
        doLastResortWhenFailingToStart(m_env);
        System.exit(1);
      }
    }

    // Spawn the process again
    spawn();
  }

  /**
   * Returns true if the process manager is running.
   */
  public boolean isRunning() {
    return m_running.get();
  }

  /**
   * Returns a logger. The logger has the classname of this instance as
   * its name. May be used by subclasses.
   */
  protected Logger getLogger() {
    return m_logger;
  }
}
