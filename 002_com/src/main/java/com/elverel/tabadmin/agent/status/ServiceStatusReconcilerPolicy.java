/*
 * Tracks the restart delay for one service under its restart-if-down configuration, using
 * exponential backoff. The delay starts at the configured base timeout and grows by the multiplier
 * after each reconciliation, capped at the maximum. It returns to the base once status updates
 * show the service up without a break for longer than the reset period. The methods that read or
 * change the delay or the up-run start are synchronized, because status updates and
 * reconciliations can arrive from different threads.
 */
package com.elverel.tabadmin.agent.status;

import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceProcessStatusConstants;
import com.elverel.service.servicemanifest.model.RestartIfDown;
import com.elverel.tabadmin.agent.status.events.ServiceStatusUpdateEvent;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceStatusReconcilerPolicy {
  /** private variables */
  private static final Logger LOGGER =
      LoggerFactory.getLogger(ServiceStatusReconcilerPolicy.class);

  private final ServiceIdentity m_serviceIdentity;
  private final RestartIfDown m_restartIfDownConfig;
  /**
   * The current backoff delay. It starts at the base timeout and changes only in
   * handleReconciliation and the continuous-up reset.
   */
  private int m_timeout;
  /**
   * The time of the first up status in the current unbroken run of up statuses. It is null while
   * the service is down and after a reset.
   */
  private Instant m_continuousUpStart;

  public ServiceStatusReconcilerPolicy(ServiceIdentity serviceIdentity,
                                       RestartIfDown restartIfDownConfig) {
    m_serviceIdentity = serviceIdentity;
    m_restartIfDownConfig = restartIfDownConfig;
    m_timeout = m_restartIfDownConfig.getExponentialDelayPolicy().getTimeout();
  }

  public boolean isEnabled() {
    return m_restartIfDownConfig.getEnabled();
  }

  public synchronized int getTimeout() {
    return m_timeout;
  }

  public RestartIfDown getRestartIfDownConfig() {
    return m_restartIfDownConfig;
  }

  /**
   * True once a reconciliation has raised the delay above the base. The base is read from the
   * config on each call.
   */
  public boolean isTimeoutIncreased() {
    return getTimeout() > m_restartIfDownConfig.getExponentialDelayPolicy().getTimeout();
  }

  public synchronized void handleReconciliation() {
    final Integer prevTimeout = m_timeout;
    // Example with base 30, multiplier 2 and max 100: successive reconciliations give 60, then 120
    // capped to 100, then 100 again.
    m_timeout *= m_restartIfDownConfig.getExponentialDelayPolicy().getMultiplier();

    final int maxTimeout = m_restartIfDownConfig.getExponentialDelayPolicy().getMaxTimeout();
    if (m_timeout > maxTimeout) {
      m_timeout = maxTimeout;
      LOGGER.info("Service {} has reached max timeout {} for reconciliation",
          m_serviceIdentity.getInstanceName(), m_timeout);
    }

    // At the cap the delay no longer grows, so this message is skipped.
    if (m_timeout > prevTimeout) {
      LOGGER.info("Service {} has been reconciled, increasing timeout to {}",
          m_serviceIdentity.getInstanceName(), m_timeout);
    }
  }

  public synchronized void handleStatusUpdate(final ServiceStatusUpdateEvent statusUpdateEvent) {
    // Any status in the down set breaks the up run, so the reset period must then be met again
    // from the next up status.
    if (ServiceProcessStatusConstants.DOWN_PROCESS_STATUSES.contains(statusUpdateEvent.getData().getStatus().getProcessStatus())) {
      if (m_continuousUpStart != null) {
        LOGGER.info("down status for service {}, resetting m_continuousUpStart",
            m_serviceIdentity.getInstanceName());
        m_continuousUpStart = null;
      }
    } else {
      Instant eventTime = Instant.now();
      if (m_continuousUpStart == null) {
        LOGGER.info("First up status for service {}, setting m_continuousUpStart to {}",
            m_serviceIdentity.getInstanceName(), eventTime);
        m_continuousUpStart = eventTime;
      } else {
        final Integer continuousUpTimeoutReset =
            m_restartIfDownConfig.getExponentialDelayPolicy().getContinuousUpTimeoutReset();
        // Example with a reset period of 300 and the first up status at t=0: an update at t=301
        // resets the delay, but one at exactly t=300 does not, because isBefore is strict.
        if (m_continuousUpStart
            .plusSeconds(continuousUpTimeoutReset)
            .isBefore(eventTime)) {
          LOGGER.info("service {} has been continuously up for long enough, resetting timeout",
              m_serviceIdentity.getInstanceName());
          // The start time is cleared too: at the base the manager forwards no updates, so a
          // kept start would miss the next down and cut the next backoff short.
          m_timeout = m_restartIfDownConfig.getExponentialDelayPolicy().getTimeout();
          m_continuousUpStart = null;
        }
      }
    }
  }
}
