/*
 * Collects notifications from any caller in a concurrent queue through receive. On each run it
 * drains up to the batch size of them into one email. run groups the drained notifications by
 * lowercased non-local host name, then builds a subject that lists the hosts and a body with one
 * section per host. The email goes to the configured recipients only when SMTP notifications are
 * enabled and at least one address is set. The time of the last processed batch is kept between
 * runs, so that a body with several notifications can state the interval it covers.
 */
package com.elverel.cluster.notification;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.notifications.IEmailClient;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.mail.MessagingException;

import org.apache.commons.lang.NullArgumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QueuedEmailNotifier implements INotificationSink {
    private ITimeZoneService m_timeZoneService;
    private IEmailClient m_email;
    /**
     * Filled by receive and drained by run; ConcurrentLinkedQueue lets these be called from
     * different threads without extra locking.
     */
    private Queue<INotification> m_notificationQueue;
    private IAppConfig m_app;
    private IWorkerIdentityService m_workerIdentityService;
    private ILocStrings m_strings;
    /**
     * Upper bound on notifications taken per run: with 20 and 25 queued, one run handles 20 and
     * leaves 5 for the next run.
     */
    private int m_batchSize;
    /**
     * Start of the interval reported in bodies with several notifications. It is set at
     * construction and moved to the check time of each run that drained at least one notification.
     */
    private Date m_lastCheckTime;
    private static Logger s_logger = LoggerFactory.getLogger(QueuedEmailNotifier.class);

    // 'subject' of an email with a single notification
    public final static String SINGLE_SUBJECT_FORMAT = "%3$s: %1$s, %2$s";

    // Format of each line in body of an email with a single notification
    public final static String BODY_FORMAT_NO_MESSAGE = "\t%4$s%n\t%3$s: %1$s, %2$s";

    // Format of each line in body of an email with a notification with custom message
    public final static String BODY_FORMAT_WITH_MESSAGE = "\t%1s%n\t%2$s";

    // Maximum notifications in a single email
    public final static int DEFAULT_BATCH_SIZE = 20;

    /**
     * The queue starts empty and the last check time starts at construction, so the first reported
     * interval begins when this object was built.
     */
    public QueuedEmailNotifier(ITimeZoneService timeZoneService, IEmailClient email, IAppConfig app,
            int batchSize, ILocStrings strings, IWorkerIdentityService workerIdentityService)
    {
        m_notificationQueue = new ConcurrentLinkedQueue<INotification>();
        m_timeZoneService = timeZoneService;
        m_email = email;
        m_app = app;
        m_strings = strings;
        m_batchSize = batchSize;
        m_lastCheckTime = new Date();
        m_workerIdentityService = workerIdentityService;
    }

    /**
     * Spring uses this constructor, which applies DEFAULT_BATCH_SIZE of 20.
     */
    @Autowired
    public QueuedEmailNotifier(ITimeZoneService timeZoneService, IEmailClient email, IAppConfig app,
            ILocStrings strings, IWorkerIdentityService workerIdentityService)
    {
        this(timeZoneService, email, app, DEFAULT_BATCH_SIZE, strings, workerIdentityService);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        try {
            s_logger.info("Start to process notification queue");
            // Gather all notifications in the queue in groups by machine
            Map<String, List<INotification>> notifications = new HashMap<String, List<INotification>>();
            INotification n = null;
            int count = 0;
            // The count check comes before poll, so a full batch stops without removing one more
            // notification from the queue.
            while (count < m_batchSize && (n = m_notificationQueue.poll()) != null) {
                count++;

                // The grouping key is lowercased, so hosts that differ only in case share one
                // section of the email. An empty name aborts this run through the outer catch
                // before anything is sent, and the last check time is left unchanged.
                String hostName = m_workerIdentityService.getNonLocalName(n.getHost()).toLowerCase();
                if (Strings.isNullOrEmpty(hostName)) {
                    throw new Exception(String.format("Failed to get non local name for host %s", n.getHost()));
                }

                // A host's list is created on its first notification and appended to for later
                // ones, so each section keeps queue order.
                if (notifications.containsKey(hostName)) {
                    notifications.get(hostName).add(n);
                } else {
                    List<INotification> newList = new ArrayList<INotification>();
                    newList.add(n);
                    notifications.put(hostName, newList);
                }
            }

            // Empty queue: nothing is sent and m_lastCheckTime stays put, so the next interval
            // reaches back to the last batch actually processed.
            if (count == 0) {
                return;
            }

            // Taken once, so the same instant ends this body's time range and becomes the next
            // m_lastCheckTime.
            Date checkTime = new Date();
            String subject = makeSubject(notifications.keySet());
            s_logger.debug("Notification subject: " + subject);

            // Check if emails are even supposed to be sent
            if (m_app.getBool("svcmonitor.notification.smtp.enabled")) {
                //Default fail to send if no recipients are set up anywhere
                try {
                    // An empty recipient list skips sending, but the run still counts as processed
                    // and advances the last check time.
                    List<String> toAddresses = ConfigUtils.getToAddresses(m_app);
                    if (toAddresses.isEmpty()) {
                        s_logger.debug("No target_addresses are set.  Ignoring notification for " + subject);
                    } else {
                        s_logger.info(String.format("Processing %d notifications for %d hosts", count, notifications.size()));
                        String body = makeBody(notifications, checkTime);
                        // Send failures are only logged by the catch blocks below; they are not
                        // retried and the drained notifications are not queued again.
                        m_email.send(
                                toAddresses,
                                m_app.getString("svcmonitor.notification.smtp.from_address"),
                                subject,
                                body);
                    }
                } catch (MessagingException ex) {
                    s_logger.error("Mail error to send email notification for " + subject, ex);
                } catch (Exception ex) {
                    s_logger.error("Exception sending email notification for " + subject +
                            ".  Check required configuration is present.", ex);
                }
            } else {
                s_logger.debug("Email notifications are turned off.  Ignoring notification for " + subject);
            }
            // Reached whether the email was sent, skipped, disabled or failed, because all those
            // paths are handled inside the branches above.
            m_lastCheckTime = checkTime;
        } catch (Exception e) {
            //We should log, but swallow the failure.
            s_logger.error("Failed processing notifications.", e);
        }
    }

    /**
     * Creates a subject for an e-mail.
     *
     * @param hosts hosts that the e-mail is about
     * @return subject for the e-mail
     */
    private String makeSubject(Set<String> hosts) {
        // The subject is the product name, " : ", then "subject.multiple" filled with the hosts
        // joined by commas. For example, hosts web1 and db1 give "web1,db1" in HashMap iteration
        // order. run never passes an empty set, since it returns early when nothing was drained.
        String productName = m_strings.getString("product.name");
        if (!hosts.isEmpty()) {
            return String.format("%s : %s",
                    productName,
                    m_strings.getString("subject.multiple", Joiner.on(",").join(hosts)));
        }
        return productName;
    }

    /**
     * Creates a Body for an e-mail.
     *
     * @param notifications notifications to report in a e-mail, group by hosts
     * @param checkTime time when check for notifications was issued
     * @return body of the e-mail
     */
    private String makeBody(Map<String, List<INotification>> notifications, Date checkTime) {
        // Each host gets a heading line, then each of its notifications as two tab-indented lines
        // followed by a blank line. Times use the full date-time format in the GUI time zone.
        StringBuilder body = new StringBuilder();
        TimeZone timezone = m_timeZoneService.getGUITimeZone();
        int count = 0;
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        dateFormat.setTimeZone(timezone);

        // Iterate by machine
        for (String hostName : notifications.keySet())
        {
            body.append(hostName);
            body.append(System.lineSeparator());

            // Iterate through notification of each machine
            for (INotification n : notifications.get(hostName))
            {
                String message = n.getMessage();
                String line = null;

                // Without a custom message the lines show the time, then status, what and
                // host:port as formatted by SimpleNotification; with a message they show the time
                // and the message. getWhen is read as epoch milliseconds.
                if (Strings.isNullOrEmpty(message)) {
                    line = String.format(BODY_FORMAT_NO_MESSAGE,
                            n.getWhat(),
                            SimpleNotification.formatHostPort(hostName, n.getPort()),
                            n.getStatus(),
                            dateFormat.format(new Date(n.getWhen())));
                } else {
                    line = String.format(BODY_FORMAT_WITH_MESSAGE, dateFormat.format(new Date(n.getWhen())), message);
                }

                body.append(line);
                body.append(System.lineSeparator());
                body.append(System.lineSeparator());
                count++;
            }
        }
        // A single notification gets no range header. From two notifications upward, a time-only
        // "timebucket" line from the previous to the current check time is inserted at the start,
        // followed by a blank line.
        if (count > 1) {
            // If number of notifications is more than one, we prepend the time range to the body
            dateFormat = DateFormat.getTimeInstance(DateFormat.FULL);
            dateFormat.setTimeZone(timezone);
            StringBuilder timebucket = new StringBuilder();
            timebucket.append(m_strings.getString("timebucket",
                    dateFormat.format(m_lastCheckTime),
                    dateFormat.format(checkTime)));
            timebucket.append(System.lineSeparator()).append(System.lineSeparator());
            body.insert(0, timebucket);
        }
        return body.toString();
    }

    /**
     * Gets current system time.
     *
     * @return current system time in ms
     */
    protected long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void receive(INotification notification) {
        // Null is rejected with NullArgumentException; otherwise the notification is logged and
        // only queued, to be sent by a later run.
        if (notification == null) {
            throw new NullArgumentException("notification");
        }
        s_logger.info(String.format("Received notification: %s", notification));
        m_notificationQueue.add(notification);
    }
}
