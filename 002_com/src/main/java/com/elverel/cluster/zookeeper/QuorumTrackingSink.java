package com.elverel.cluster.zookeeper;

import com.elverel.cluster.notification.INotification;
import com.elverel.cluster.notification.INotificationSink;
import com.elverel.cluster.notification.IPollableService;
import com.elverel.cluster.notification.SimpleNotification;
import com.elverel.cluster.notification.Status;
import com.elverel.cluster.util.ILocStrings;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This sink tracks the set of Zookeeper services that have reported, as well
 * as their past state.  Once all of the Zookeepers have reported, a
 * notification telling whether at least (n/2 + 1) Zookeepers are up is sent
 * to the sink provided.
 */
public class QuorumTrackingSink implements INotificationSink {
    private INotificationSink m_sink;
    private ILocStrings m_strings;
    /**
     * Each host:port is in at most one of these two sets. A new report moves it to the set that
     * matches its latest status.
     */
    private Set<String> m_servicesUp = new HashSet<String>();
    private Set<String> m_servicesDown = new HashSet<String>();
    private int m_serviceCount;

    private static Logger s_logger = LoggerFactory.getLogger(QuorumTrackingSink.class);

    /**
     * Creates a sink that tracks the Zookeeper Quorum state
     *
     * @param sink The sink configured to receive the Notifications pertaining to
     * quorum status
     * @param services The collection of Zookeeper services being monitored, which
     * are assumed to be output from {@link com.elverel.cluster.zookeeper.ZooKeeperMonitorFactory}
     * @param strings The localization strings
     */
    @Autowired
    public QuorumTrackingSink(INotificationSink sink, Collection<IPollableService> services, ILocStrings strings) {
        this(sink, services.size(), strings);
    }

    /**
     * Creates the notification sink that tracks quorum status based off of a
     * known number of Zookeeper services
     *
     * @param sink See {@link #QuorumTrackingSink(INotificationSink, Collection, ILocStrings)}
     * @param count The number of services in the Zookeeper cluster
     * @param strings See {@link #QuorumTrackingSink(INotificationSink, Collection, ILocStrings)}
     */
    public QuorumTrackingSink(INotificationSink sink, int count, ILocStrings strings) {
        m_sink = sink;
        m_serviceCount = count;
        m_strings = strings;
    }

    /* (non-Javadoc)
     * @see com.elverel.cluster.notification.INotificationSink#run()
     */
    @Override
    public void run() {
        // Do nothing; the underlying sink does the real work
    }

    /**
     * Receives the notification, passes it through to the underlying sink,
     * and potentially generates and sends additional quorum status
     * notifications
     */
    @Override
    public void receive(INotification notification) {
        // Every notification is forwarded first. A quorum notification, if one is sent, follows
        // it.
        m_sink.receive(notification);
        String where = SimpleNotification.formatHostPort(notification);
        if (Status.UP.getLocalizedText(m_strings).equals(notification.getStatus())) {
            m_servicesDown.remove(where);
            m_servicesUp.add(where);
        } else {
            m_servicesUp.remove(where);
            m_servicesDown.add(where);
        }
        int currentCount = m_servicesUp.size() + m_servicesDown.size();
        // A quorum result is sent only when the number of distinct reporting hosts equals the
        // expected count. Until every host has reported at least once, nothing is sent.
        if (currentCount == m_serviceCount) {
            // Both up and down should be accounted for along with all
            // services; otherwise, we're still initializing

            final int needed = m_serviceCount / 2 + 1;
            final boolean quorumOK = m_servicesUp.size() >= needed;
            s_logger.debug(String.format("Quorum OK? %s. %d out of %d services up.  " +
                                         "Need at least %d",
                                         quorumOK, m_servicesUp.size(),
                                         m_serviceCount, needed));

            // Once all hosts have reported, every later notification triggers a new quorum
            // notification, not only changes in the result.
            INotification newNote = new SimpleNotification(
                notification,
                quorumOK
                ? m_strings.getString("quorum.ok", m_servicesUp.size(), m_serviceCount)
                : m_strings.getString("quorum.compromised", m_servicesUp.size(), m_serviceCount));
            m_sink.receive(newNote);
        } else {
            s_logger.debug(String.format("Only have records for %d services.  " +
                    "Need all %d before we can monitor quorum",
                                         currentCount, m_serviceCount));
        }
    }
}
