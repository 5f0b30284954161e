package com.elverel.cluster.notification;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.util.ILocStrings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.NullArgumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically polls an underlying IPollableService and when appropriate
 * sends a message to an INotificationSink.
 *
 */
public class PolledNotificationSource implements Runnable {

    private INotificationSink m_sink;

    private ILocStrings m_strings;

    // The underlying pollable service we are listening to
    private final IPollableService m_serviceMonitor;

    // The recently polled statuses.  The keys are time stamps and the values are the
    // statuses at each step; entries older than the time period are dropped
    private final Map<Long, Status> m_statusMap;

    // The status we are in: changes only after transitions
    private Status m_currentStatus = Status.UP;

    // The time period we will take into account when determining if we are good
    // or not
    private final long m_timePeriod;

    // The percentage of time we need to be up in in order to consider the entire
    // system up
    private final double m_upTime;

    private static Logger s_logger = LoggerFactory.getLogger(PolledNotificationSource.class);

    /**
     * This ctor is for configuration based DI purposes.
     * @param serviceMonitor Service monitor to wrap.
     * @param sink Notification sink that will receive notifications.
     * @param app {@link IAppConfig} for accessing configuration parameters.
     * @param strings Localized string resource.
     */
    public PolledNotificationSource(IPollableService serviceMonitor, INotificationSink sink, IAppConfig app, ILocStrings strings) {
        // Seconds become milliseconds and the percentage becomes a fraction, e.g. 80 becomes 0.8.
        // A value outside 0 to 100 fails the range check below.
        this(serviceMonitor,
             sink,
             app.getLong("monitoring.time_period") * 1000,
             app.getDouble("monitoring.up_percentage") / 100.0,
             strings);
    }

    /**
     * This ctor can be instantiated directly.
     * @param serviceMonitor Service monitor to wrap.
     * @param sink Notification sink that will receive notifications.
     * @param timePeriod History time window to analyze to determine status.
     * @param upPercent Percentage of the time period samples that need to be up to report service is up.
     * @param strings Localized string resource.
     */
    public PolledNotificationSource(IPollableService serviceMonitor, INotificationSink sink, long timePeriod, double upPercent, ILocStrings strings) {
        if(serviceMonitor==null) {
            throw new NullArgumentException("serviceMonitor");
        }

        if(sink==null) {
            throw new NullArgumentException("sink");
        }

        if(strings==null) {
            throw new NullArgumentException("strings");
        }

        // The comparison in computeNextState is strict, so 1 can never report UP, and 0 reports UP
        // once any sample is up.
        if(upPercent < 0 || upPercent > 1) {
            throw new IllegalArgumentException("upPercent must be between 0 and 1, inclusive.");
        }

        m_serviceMonitor = serviceMonitor;
        m_sink = sink;
        m_strings = strings;
        m_timePeriod = timePeriod;
        m_upTime = upPercent;

        // A concurrent map lets run() remove stale keys while iterating without a
        // ConcurrentModificationException.
        m_statusMap = new ConcurrentHashMap<Long, Status>();
    }

    /**
     * Run method which periodically polls and sends messages when appropriate.
     */
    @Override
    public void run() {
        try {
            // If getState throws, no sample is recorded for this run.
            Status currentState = m_serviceMonitor.getState();

            // Get the time stamp and update the state map and remove any stale entries
            Long curTime = getTime();
            // Two polls in the same millisecond share a key, so the later one replaces the
            // earlier. The current sample is never stale, so the map holds at least one entry.
            m_statusMap.put(curTime, currentState);
            for (Long timestamp : m_statusMap.keySet()) {
                // With a period of 300000, a sample taken at time 0 is kept at 300000 and dropped
                // at 300001.
                if (curTime - timestamp > m_timePeriod) {
                    m_statusMap.remove(timestamp);
                }
            }

            // m_currentStatus starts as UP, so a first computed DOWN is reported and a first UP is
            // not.
            Status oldStatus = m_currentStatus;
            Status newStatus = computeNextState();
            if (newStatus != null) {
                // compute the state transition now
                if (!newStatus.equals(oldStatus)) {
                    INotification n = new SimpleNotification(m_serviceMonitor.getServiceName(),
                        m_serviceMonitor.getHost(),
                        m_serviceMonitor.getPort(),
                        curTime,
                        newStatus.getLocalizedText(m_strings),
                        null);

                    m_sink.receive(n);
                }

                // Only update our current status after processing the state change
                m_currentStatus = newStatus;
            }
        } catch (Exception e) {
            // Catching everything keeps the scheduler from cancelling later runs after one
            // failure.
            s_logger.error("Exception in the monitoring thread: ", e);
        }
    }

    /**
     * Compute the state based on the history of recent statuses.
     * @return Status.UP or Status.DOWN as appropriate
     */
    private Status computeNextState() {
        int upStatusCount = 0;
        int numStates = m_statusMap.size();
        for (Status s : m_statusMap.values()) {
            if (s.equals(Status.UP)) {
                ++upStatusCount;
            }
        }

        double upPercent = 1.0 * upStatusCount / numStates;
        // The comparison is strict. With m_upTime 0.8, 4 up out of 5 gives 0.8, which is DOWN;
        // more than 80% must be up.
        if (upPercent > m_upTime) {
            return Status.UP;
        } else {
            // We take the conservative approach and are either up or down
            return Status.DOWN;
        }
    }

    /**
     * This is in its own function so unit tests can test variable timings
     *
     * @return The current time
     */
    long getTime() {
        // This is package-private so that a subclass can supply other times.
        return System.currentTimeMillis();
    }
}
