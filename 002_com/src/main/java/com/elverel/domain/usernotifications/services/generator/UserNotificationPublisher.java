/*
 * Publishes user notifications to the vizportal-user-notifications message-bus topic, converting
 * each one to protobuf and packing it into an Any. publish runs the send under a Failsafe retry
 * policy that retries runtime failures with a fixed delay but stops at once on a message-size or
 * serialization error. Success, failure and abort outcomes are logged and instrumented by
 * listeners that run on a single background thread. destroy shuts that thread down when Spring
 * disposes the bean.
 */
package com.elverel.domain.usernotifications.services.generator;

import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.newrelic.api.agent.Trace;
import com.vallalor.messagebus.client.publisher.exceptions.MessageSizeLimitExceededException;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.services.shared.IUserNotificationProtobufConverter;
import com.elverel.domain.usernotifications.services.shared.Instrumentation;
import com.elverel.domain.usernotifications.services.shared.exceptions.SerializationException;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.logging.StructuredLogging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.ExecutionContext;
import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@VisibleForTesting
public class UserNotificationPublisher implements DisposableBean {
    /**
     * Counts retries after the first attempt, so a notification is sent at most four times.
     */
    public static final int NOTIFICATION_PUBLISH_MAX_RETRIES = 3;
    private final Logger m_logger = LoggerFactory.getLogger(UserNotificationPublisher.class);
    private final IUserNotificationProtobufConverter m_protobufConverter;
    private final MessageBusClient m_messageBusClient;
    private final RetryPolicy m_retryPolicy;
    /**
     * One thread runs all async listener callbacks, so outcome logs run off the caller's thread
     * and in submission order.
     */
    private final ExecutorService m_executorService = Executors.newSingleThreadExecutor();

    @Autowired
    @StructuredLogging("UserNotificationPublisher")
    UserNotificationPublisher(IUserNotificationProtobufConverter protobufConverter) {
        m_protobufConverter = protobufConverter;
        // The bus client is looked up by this class's name rather than injected.
        m_messageBusClient = MessageBusClient.getInstance(getClass().getName());
        // Any RuntimeException leads to another attempt after 100 ms unless it is one of the abort
        // types, which end the execution with no further attempts and fire onAbort. For example, a
        // RuntimeException on all four attempts uses up the three retries after about 300 ms of
        // delays.
        m_retryPolicy = new RetryPolicy()
                .retryOn(RuntimeException.class)
                .abortOn(
                        MessageSizeLimitExceededException.class,
                        SerializationException.class)
                .withMaxRetries(NOTIFICATION_PUBLISH_MAX_RETRIES)
                .withDelay(100L, TimeUnit.MILLISECONDS);
    }

    @StructuredLogging("publish")
    public void publish(final UserNotification userNotification) {
        // Blocks the caller until an attempt succeeds or retries stop, and only the logging
        // listeners run asynchronously; the lambda ignores the execution context and returns the
        // notification itself as the result.
        Failsafe.with(m_retryPolicy)
                .onSuccessAsync(r -> logSuccess(userNotification), m_executorService)
                .onFailureAsync(
                        (Throwable f) -> logFailure(userNotification, f),
                        m_executorService)
                .onAbortAsync(
                        (Throwable f) -> logAbort(userNotification, f),
                        m_executorService)
                .get((ExecutionContext context) -> publish(m_messageBusClient, userNotification, userNotification.getNotificationType()));
    }

    /**
     * Conversion sits inside the retried call, so it is repeated on every attempt.
     */
    @Instrumented("usernotifications.publisher.publish.{notificationType}")
    private UserNotification publish(
            final MessageBusClient messageBusClient,
            final UserNotification userNotification,
            final String notificationType) {

        com.google.protobuf.Message payload = m_protobufConverter.toProtobuf(userNotification);

        // The serialized size is logged before sending, so it is on record even for an attempt
        // that then fails.
        m_logger.info("{}={} {}={} {}={} {}={}",
                LogVocabulary.Message, "User Notification Publishing.",
                LogVocabulary.NotificationId, userNotification.getLuid(),
                LogVocabulary.Topic, "vizportal-user-notifications",
                LogVocabulary.PayloadSize, payload.getSerializedSize());

        // Any.pack wraps the payload together with its type URL, letting consumers unpack the
        // concrete message type.
        messageBusClient.publish("vizportal-user-notifications", com.google.protobuf.Any.pack(payload));
        return userNotification;
    }

    @Trace(dispatcher=true)
    private void logSuccess(final UserNotification userNotification){
        String notificationType = userNotification.getNotificationType();
        Instrumentation.build("UserNotificationPublisher.logSuccess", Instrumentation.Source.Platform)
                .withType(notificationType)
                .configure();
        m_logger.info("{}={} {}={}",
                LogVocabulary.Message, "User notification published successfully.",
                LogVocabulary.NotificationContent, userNotification);
    }

    @Trace(dispatcher=true)
    private void logFailure(
            final UserNotification userNotification,
            final Throwable throwable) {
        String notificationType = userNotification.getNotificationType();
        Instrumentation.build("UserNotificationPublisher.logFailure", Instrumentation.Source.Platform)
                .withType(notificationType)
                .withThrowable(throwable)
                .configure();
        // The trailing throwable is logged with its stack trace rather than filling a placeholder.
        m_logger.error("{}={} {}={} {}=",
                LogVocabulary.Message, "Failed to publish user notification.",
                LogVocabulary.NotificationContent, userNotification,
                LogVocabulary.Exception, throwable);
    }

    @Trace(dispatcher=true)
    private void logAbort(
            final UserNotification userNotification,
            final Throwable throwable) {
        final String notificationType = userNotification.getNotificationType();
        Instrumentation.build("UserNotificationPublisher.logAbort", Instrumentation.Source.Platform)
                .withType(notificationType)
                .withThrowable(throwable)
                .configure();
        m_logger.error("{}={} {}={} {}={} {}=",
                LogVocabulary.Message, "Aborting publishing user notification.",
                LogVocabulary.NotificationId, userNotification.getLuid(),
                LogVocabulary.NotificationType, notificationType,
                LogVocabulary.Exception, throwable);

        // If we exceed the message limit we want to track the size of the payload.
        if (throwable instanceof MessageSizeLimitExceededException) {
            // The payload from the failed attempt is not kept, so the notification is converted
            // again here, on the listener thread, just to measure its size.
            int payloadSize = m_protobufConverter.toProtobuf(userNotification).getSerializedSize();
            m_logger.error("{}={}",
                    LogVocabulary.PayloadSize, payloadSize);
        }
    }

    @Override
    public void destroy() {
        // Stops the listener thread from taking new callbacks; already queued callbacks still run,
        // but this call does not wait for them.
        m_executorService.shutdown();
    }
}
