/*
 * Delivers topic notifications to the subscribers indexed by topic in the constructor, with each
 * subscriber's receive run as a separate task off the publishing thread. Both publish methods go
 * through publishInternal, which waits until the current transaction commits when one is active
 * and otherwise delivers at once. Each task is submitted to an executor that wraps a single-thread
 * executor. Errors from submitting a task or from a receive call are logged, not thrown, so one
 * failing subscriber does not stop delivery to the rest.
 */
package com.elverel.domain.observation;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Implements a simple relatively synchronous notification service, meaning that
 * all subscribers will be notified synchronously but receives will be handled
 * asynchronously by a single background thread.
 *
 * If observers are interested in performing an expensive receive operation
 * typically they are better off implementing their own message queue and
 * dequeuing the messages as they are able to be processed.
 *
 */
@Component
@UseDelayedInstantiationProxy(justification = "Circular runtime dependencies")
public class VizportalNotificationService implements IVizportalNotificationService {
    private static final Logger LOGGER = LoggerFactory.getLogger(VizportalNotificationService.class);

    private final IAppConfig m_app;
    /**
     * Built only in the constructor and only read afterwards. Each value is a HashSet, so a
     * subscriber that lists the same topic twice is stored once.
     */
    private final Map<Topic, Set<ITopicSubscriber>> m_subscriptions;
    /**
     * Created with Executors.newSingleThreadExecutor, so all receive tasks from both publish
     * methods are handed to one worker thread.
     */
    private final ExecutorService m_executorService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public VizportalNotificationService(IAppConfig app, List<ITopicSubscriber> subscribers,
            SiteContextDecorator siteContextDecorator, ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_app = app;
        m_subscriptions = new HashMap<>();
        // Indexes subscribers by topic. For example, if subscriber A lists topics X and Y and B
        // lists X, the map ends up as X to {A, B} and Y to {A}.
        subscribers.forEach(sub -> {
            sub.getSubscribedTopics().forEach(topic -> {
                // Creates the set the first time a topic is seen, so the get on the next line
                // never returns null.
                m_subscriptions.putIfAbsent(topic, new HashSet<>());
                m_subscriptions.get(topic).add(sub);
            });
        });
        m_executorService = new SiteIsolationExecutor(
                siteContextDecorator,
                Executors.newSingleThreadExecutor());
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    @Override
    public void publish(Topic topic, IVizportalNotificationEventParams notification) {
        publishInternal(topic, subscribers -> notifySubscribers(subscribers, topic, notification));
    }

    @Override
    public void publishCrossSite(IAuthenticatedUser user, Topic topic, IVizportalNotificationEventParams notification) {
        // Service process users pass as well as system admins. Any other user gets
        // PermissionDeniedException before anything is logged or queued.
        if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only system admins can publish across sites.");
        }
        publishInternal(topic, subscribers -> notifySubscribersCrossSite(subscribers,
                topic, notification));
    }

    private void publishInternal(Topic topic, Consumer<Set<ITopicSubscriber>> notifyMethod) {
        // A topic that no subscriber listed yields null here, and the notification is dropped
        // without logging.
        Set<ITopicSubscriber> subscribers = m_subscriptions.get(topic);
        if (subscribers != null) {
            logIncomingNotification(topic);
            // Inside a transaction, delivery is registered for afterCommit. Subscribers then run
            // only once the data is committed, and they are never called if the transaction rolls
            // back.
            if (TransactionSynchronizationManager.isActualTransactionActive()) {
                TransactionSynchronizationManager.registerSynchronization(
                        new TransactionSynchronization() {
                            @Override
                            public void afterCommit() {
                                notifyMethod.accept(subscribers);
                            }
                        });
            } else {
                notifyMethod.accept(subscribers);
            }
        }
    }

    private void logIncomingNotification(Topic topic) {
        // A value of 0 or less disables logging. A value of 1 logs the topic name, and 2 or more
        // also appends a stack trace of the publishing call, captured from a new Throwable.
        int logLevel = m_app.getInt("metadata.notification_log_level");
        if (logLevel > 0) {
            StringBuilder logMessage = new StringBuilder(
                    "Publishing notification (topic=").append(topic.name()).append(")");

            if (logLevel > 1) {
                logMessage.append("\nStack trace: ").append(ExceptionUtils.getFullStackTrace(new Throwable()));
            }

            LOGGER.info(logMessage.toString());
        }
    }

    private void notifySubscribers(Set<ITopicSubscriber> subscribers, Topic topic, Object notification) {
        subscribers.forEach(sub -> {
            // Submission is wrapped per subscriber, so a rejected submit for one subscriber still
            // lets the loop try the others.
            try {
                m_executorService.submit(() -> {
                    try {
                        // Runs on the executor thread. The Future from submit is discarded, so
                        // this catch is the only place a RuntimeException from receive is seen.
                        sub.receive(topic, notification);
                    } catch (RuntimeException e) {
                        LOGGER.error(String.format("Notification subscriber %s" +
                                " threw exception while processing %s notification", sub, topic), e);
                    }
                });
            } catch (RuntimeException e) {
                LOGGER.error(String.format("Caught exception when submitting %s" +
                        " notification to subscriber %s", topic, sub), e);
            }
        });
    }

    private void notifySubscribersCrossSite(Set<ITopicSubscriber> subscribers, Topic topic, Object notification) {
        subscribers.forEach(sub -> {
            try {
                // Same pattern as notifySubscribers, except that receive runs inside a cross-site
                // query. The task catches any Exception, not just RuntimeException.
                m_executorService.submit(() -> {
                    try {
                        // Use the cross-site query handler so this works even if
                        // the notification is received with no valid site
                        // context.
                        m_crossSiteQueryHandler.makeCrossSiteQuery("Publishing notification with no valid site",
                                () -> sub.receive(topic, notification));
                    } catch (Exception e) {
                        LOGGER.error(String.format("Notification subscriber %s" +
                                " threw exception while processing %s notification", sub, topic), e);
                    }
                });
            } catch (RuntimeException e) {
                LOGGER.error(String.format("Caught exception when submitting %s" +
                        " notification to subscriber %s", topic, sub), e);
            }
        });
    }
}
