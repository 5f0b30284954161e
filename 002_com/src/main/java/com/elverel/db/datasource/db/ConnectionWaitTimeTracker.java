/*
 * Measures how long threads wait for a pooled connection and reports on it. The data source calls
 * the BiConsumer from getConnectionWaitTimeTrackerFn with the outcome and the wait of each
 * attempt. Slow waits are logged right away, with idle, active and waiting counts from the Hikari
 * pool MXBean when it is found, and each wait is queued. A daemon thread drains the queue every 60
 * seconds and sorts it. It then logs the count, average and p95, sends a ConnectionPool event
 * through the New Relic agent, or both. The MXBean proxy is shared state, looked up again whenever
 * it is missing.
 */
package com.elverel.db.datasource.db;

import com.newrelic.api.agent.NewRelic;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConnectionWaitTimeTracker {

  static final Logger S_LOGGER = LoggerFactory.getLogger(ConnectionWaitTimeTracker.class);

  final double m_connWaitTimeLogThreshold;
  final Boolean m_logConnWaitTime;
  final Boolean m_logToNewRelic;
  final Boolean m_logWaitTimeStats;
  final String m_applicationName;

  /**
   * Null until the pool's MXBean is registered. The wait callback and the reporting thread read
   * it, and initMbeans reassigns it.
   */
  HikariPoolMXBean m_hikariMbean = null;

  final ScheduledExecutorService m_executorService;
  /**
   * Swapped for a fresh queue on each report, so callers keep adding while the previous minute's
   * records are processed.
   */
  final AtomicReference<ConcurrentLinkedQueue<OpenRecord>> m_connectionWaitTimesList = new AtomicReference<>(new ConcurrentLinkedQueue<>());

  public ConnectionWaitTimeTracker(double connectionWaitTimeThreshold,
      boolean logConnWaitTime, boolean logToNewRelic, boolean logWaitTimeStats, String applicationName) {
    m_connWaitTimeLogThreshold = connectionWaitTimeThreshold;
    m_logConnWaitTime = logConnWaitTime;
    m_logToNewRelic = logToNewRelic;
    m_applicationName = applicationName;
    m_logWaitTimeStats = logWaitTimeStats;
    S_LOGGER.info("Initializing ConnectionWaitTimeTracker log: {} stats: {} nr: {} threshold: {} ms", m_logConnWaitTime, m_logWaitTimeStats, m_logToNewRelic, connectionWaitTimeThreshold);
    initMbeans();
    m_executorService = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, "connection-wait-time-tracker");
      t.setDaemon(true);
      return t;
    });
    // The first report runs 60 s after construction, then every 60 s; the daemon thread does not
    // keep the JVM alive.
    m_executorService.scheduleAtFixedRate(this::processWaitTimes, 60, 60, TimeUnit.SECONDS);
  }

  /**
   * Stops the periodic report; called when the owning data source is closed.
   */
  void close() {
    m_executorService.shutdownNow();
  }

  // The Hikari pool defaults to lazy-initialization - the pool is only opened upon the first connection request.
  // Thus, the first few calls to getConnectionWaitTimeTrackerFn may not find the mbeans corresponding to the pool.
  private synchronized void initMbeans() {
    try {
      MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
      // The name must match the pool name set in HikariDataSourceConfiguration,
      // hikari-pool-<application name>. The pool only appears here when MBean registration was
      // enabled there.
      ObjectName poolName = new ObjectName("com.zaxxer.hikari:type=Pool (hikari-pool-" + m_applicationName + ")");
      if (mBeanServer.isRegistered(poolName)) {
        m_hikariMbean = JMX.newMXBeanProxy(mBeanServer,
                poolName,
                HikariPoolMXBean.class);
      } else {
        m_hikariMbean = null;
      }
    } catch (MalformedObjectNameException ex) {
      S_LOGGER.error("Unable to open hikari mbean", ex);
    }
  }

  BiConsumer<Boolean, Duration> getConnectionWaitTimeTrackerFn() {
    initMbeans();

    // With neither per-wait logging nor New Relic enabled, nothing is recorded, so stats logging
    // alone yields no reports.
    if (!m_logConnWaitTime && !m_logToNewRelic) {
      return (success, duration) -> {
      };
    }

    return (success, duration) -> {
      // Converts nanoseconds to fractional milliseconds, e.g. 1,500,000 ns becomes 1.5 ms.
      double durationMs = ((double)duration.toNanos()) / 1E06;
      if(m_logWaitTimeStats || m_logToNewRelic) {
        m_connectionWaitTimesList.get().add(new OpenRecord(durationMs, success));
      }
      // The threshold is inclusive: with a threshold of 100, a wait of 100.0 ms is logged. A
      // failed attempt over the threshold logs at error level, a successful one at info.
      if (m_logConnWaitTime && durationMs >= m_connWaitTimeLogThreshold) {
        // Connection pool may have been reset - retry finding mbeans
        if (m_hikariMbean == null) {
          initMbeans();
        }
        String connPoolInfo = "";
        if (m_hikariMbean != null) {
          try {
            connPoolInfo = "conn pool idle: " + m_hikariMbean.getIdleConnections() +
                    " active: " + m_hikariMbean.getActiveConnections() +
                    " waiting: " + m_hikariMbean.getThreadsAwaitingConnection();
          } catch(Exception ex) {
            S_LOGGER.error("Connection pool info unavailable.", ex);
          }
        }
        if(success) {
          S_LOGGER.info("Thread waited for connection over threshold for {} ms {}", durationMs, connPoolInfo);
        } else {
          S_LOGGER.error("Thread timed out waiting for connection for {} ms {}", durationMs, connPoolInfo);
        }
      }
    };
  }

  private void processWaitTimes() {
    // Sorted ascending because the percentiles below are read by index into this list.
    List<OpenRecord> prevConnTimes = m_connectionWaitTimesList.getAndSet(new ConcurrentLinkedQueue<>()).stream()
        .sorted((a, b) -> Double.compare(a.getTimeInMs(), b.getTimeInMs())).collect(Collectors.toList());
    if(m_logWaitTimeStats) {
      collectStats(prevConnTimes);
    }

    if(m_logToNewRelic) {
      recordConnectionWaitTimesToNewRelic(prevConnTimes);
    }
  }

  private void collectStats(List<OpenRecord> sortedData) {
    if (sortedData.isEmpty()) {
      return;
    }

    double avgWaitTime = sortedData.stream().map(OpenRecord::getTimeInMs).mapToDouble(Double::doubleValue).sum() / sortedData.size();
    // Nearest-rank p95: for 20 records, ceil(19.0) - 1 = 18, the 19th smallest; for a single
    // record the index is 0.
    double p95Percentile = sortedData.get((int) (Math.ceil(sortedData.size() * 0.95) - 1)).getTimeInMs();
    S_LOGGER.info("Performance over 1 minute: count:{} avg:{} ms p95:{}", sortedData.size(), String.format("%.2f", avgWaitTime), String.format("%.2f", p95Percentile));
  }

  private void recordConnectionWaitTimesToNewRelic(List<OpenRecord> sortedData) {

    // Needs at least two records, so an empty or single-record minute sends no event. Any
    // exception while building or sending the event is logged, not rethrown, so the scheduled task
    // is not cancelled and keeps running.
    if (sortedData.size() > 1) {
      try {
        double avgWaitTime = sortedData.stream().map(OpenRecord::getTimeInMs).mapToDouble(Double::doubleValue).sum() / sortedData.size();
        // p99 for 50 records is ceil(49.5) - 1 = 49, the largest; for two records both p95 and p99
        // pick index 1.
        double p99Percentile = sortedData.get((int) (Math.ceil(sortedData.size() * 0.99) - 1)).getTimeInMs();
        double p95Percentile = sortedData.get((int) (Math.ceil(sortedData.size() * 0.95) - 1)).getTimeInMs();
        long failures = sortedData.stream().filter(a -> !a.isSuccess()).count();
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("pod_name", NewRelic.getAgent().getConfig().getValue("pod_name"));
        attributes.put("count", sortedData.size());
        attributes.put("avg", avgWaitTime);
        attributes.put("p95", p95Percentile);
        attributes.put("p99", p99Percentile);
        attributes.put("failures", failures);
        if (m_hikariMbean != null) {
          try {
            attributes.put("idle-conns", m_hikariMbean.getIdleConnections());
            attributes.put("active-conns", m_hikariMbean.getActiveConnections());
            attributes.put("threads-waiting", m_hikariMbean.getThreadsAwaitingConnection());
          } catch(Exception ex) {
            S_LOGGER.warn("Connection pool info unavailable.", ex);
          }
        }

        NewRelic.getAgent().getInsights().recordCustomEvent("ConnectionPool", attributes);
      } catch(Exception e) {
        S_LOGGER.error("Exception sending connection wait times to New Relic", e);
      }
    }
  }
}
