/*
 * Consumes message-bus messages for one notification generator: each message is parsed into an
 * envelope, handed to the generator to produce notification creation requests, and those requests
 * go to the generator service for processing. onReceive drives the path through
 * getNotificationRequests, getEnvelope, getNotifications and logNotificationRequests, then calls
 * the service, and it does nothing when the usernotifications.enabled setting is false. Retriable
 * failures are rethrown as RetryException carrying this instance's UUID. Other notification errors
 * and protobuf parse errors are logged, and the method returns normally. The parsing and
 * generation steps each configure instrumentation tagged with the generator's name, topic and
 * scaling group.
 */
package com.elverel.domain.usernotifications.services.generator;

import com.google.protobuf.InvalidProtocolBufferException;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.messagebus.client.shared.models.Message;
import com.vallalor.messagebus.client.subscriber.exceptions.RetryException;
import com.vallalor.messagebus.client.subscriber.interfaces.ISubscriber;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.elverel.domain.usernotifications.exceptions.RetriableUserNotificationException;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.services.shared.EnvelopeParser;
import com.elverel.domain.usernotifications.services.shared.Instrumentation;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.logging.StructuredLogging;

import java.util.Collection;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * One instance serves one generator, and the random UUID minted at construction tells instances
 * apart in logs.
 */
class UserNotificationGeneratorSubscriber implements ISubscriber {
    private final Logger m_logger = LoggerFactory.getLogger(UserNotificationGeneratorSubscriber.class);

    /**
     * Assigned only in the constructor and read through getUuid, it appears in the receive,
     * request and retry log lines and in RetryException messages.
     */
    private UUID m_uuid;
    private final UserNotificationGeneratorService m_generatorService;
    private final IUserNotificationGenerator m_generator;
    private final EnvelopeParser m_envelopeParser;
    private final IAppConfig m_app;

    UserNotificationGeneratorSubscriber(
            final UserNotificationGeneratorService generatorService,
            final IUserNotificationGenerator generator,
            final EnvelopeParser envelopeParser,
            final IAppConfig app) {
        m_generatorService = generatorService;
        m_generator = generator;
        m_uuid = UUID.randomUUID();
        m_envelopeParser = envelopeParser;
        m_app = app;
    }

    @Override
    @StructuredLogging("onReceive")
    public void onReceive(final Message message) {
        m_logger.info("{}={} {}={} {}={}",
                LogVocabulary.Message, "Received User Notification.",
                LogVocabulary.GeneratorId, this.getUuid(),
                LogVocabulary.GeneratorName, m_generator.getName());

        // Fast-fail if the User Notifications platform is disabled.
        if(!m_app.getBool("usernotifications.enabled")) {
            m_logger.info("The User Notifications platform is disabled, skipping.");
            return;
        }

        // Only parsing, generation and processing are guarded, so the config check above can't be
        // turned into a retry.
        try {
            Collection<CreateUserNotificationRequest> createUserNotificationRequests
                    = getNotificationRequests(message);
            m_generatorService.processNotificationRequests(
                    m_generator,
                    m_generator.getName(),
                    createUserNotificationRequests);
        } catch (RetriableUserNotificationException rune) {
            // The three placeholders take GeneratorId, the UUID and Exception, and SLF4J treats
            // the trailing exception as the throwable, so its stack trace is logged rather than
            // formatted into the text.
            m_logger.info("{}={} {}=",
                    LogVocabulary.GeneratorId, this.getUuid(),
                    LogVocabulary.Exception, rune);
            // The message is only the formatted GeneratorId=uuid pair, and the original exception
            // is kept as the cause.
            throw new RetryException(
                    MessageFormatter.arrayFormat("{}={}",
                            new Object[]{LogVocabulary.GeneratorId, this.getUuid()})
                            .getMessage(),
                    rune);
        } catch (UserNotificationException | InvalidProtocolBufferException e) {
            // Same trailing-throwable pattern as above; returning instead of rethrowing means
            // these failures end handling of the message here.
            m_logger.error("{}={} {}=",
                    LogVocabulary.Message, "User Notification onReceive error.",
                    LogVocabulary.Exception, e);
            return;
        }
    }

    /**
     * An InvalidProtocolBufferException from parsing propagates to onReceive, and the requests are
     * logged before they are returned.
     */
    @StructuredLogging("getNotificationRequests")
    Collection<CreateUserNotificationRequest> getNotificationRequests(
            final Message message)
            throws InvalidProtocolBufferException {
        Envelope envelope = getEnvelope(message, m_generator.getName());
        Collection<CreateUserNotificationRequest> createUserNotificationRequests
                = getNotifications(envelope, m_generator.getName());
        logNotificationRequests(envelope, createUserNotificationRequests);

        return createUserNotificationRequests;
    }

    /**
     * Configures platform-sourced instrumentation before delegating parsing to the shared
     * EnvelopeParser; the generatorName argument is not read in the body and only pairs with the
     * placeholder in the metric name.
     */
    @Trace(dispatcher=true)
    @Instrumented("usernotifications.generatorSubscriber.getEnvelope.{generatorName}")
    private Envelope getEnvelope(final Message message, final String generatorName)
            throws InvalidProtocolBufferException {
        Instrumentation.build(
                "UserNotificationGeneratorSubscriber.getEnvelope",
                Instrumentation.Source.Platform)
                .withGenerator(m_generator.getName())
                .withTopic(m_generator.getTopic())
                .withScalingGroup(m_generator.getScalingGroup())
                .configure();

        return m_envelopeParser.getEnvelope(message);
    }

    /**
     * Follows the pattern of getEnvelope but is tagged as provider-sourced, since the work here is
     * the generator's own getNotifications call.
     */
    @Trace(dispatcher=true)
    @Instrumented("usernotifications.generatorSubscriber.getNotifications.{generatorName}")
    @StructuredLogging("getNotifications")
    private Collection<CreateUserNotificationRequest> getNotifications(
            final Envelope envelope, final String generatorName) {
        Instrumentation.build(
                "UserNotificationGeneratorSubscriber.getNotifications",
                Instrumentation.Source.Provider)
                .withGenerator(m_generator.getName())
                .withTopic(m_generator.getTopic())
                .withScalingGroup(m_generator.getScalingGroup())
                .configure();

        return m_generator.getNotifications(envelope);
    }

    /**
     * Logs one line per request, so an empty collection logs nothing; each line ties the request's
     * toString to the envelope UUID and this subscriber's UUID.
     */
    private void logNotificationRequests(
            final Envelope envelope,
            final Collection<CreateUserNotificationRequest> createUserNotificationRequests) {
        for (CreateUserNotificationRequest createUserNotificationRequest
                : createUserNotificationRequests) {
            m_logger.info("{}={} {}={} {}={} {}={}",
                    LogVocabulary.Message, "obtained user notification requests from generator.",
                    LogVocabulary.EnvelopeId, envelope.getEnvelopeUuid(),
                    LogVocabulary.GeneratorId, getUuid(),
                    LogVocabulary.Details, createUserNotificationRequest.toString());
        }
    }

    public UUID getUuid() {
        return m_uuid;
    }

    public IUserNotificationGenerator getGenerator() {
        return m_generator;
    }
}
