package com.elverel.allegro.policystoresync;

import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.policystore.api.v1.model.NotificationEvent;
import com.elverel.allegro.cache.IStorage;
import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.deprecated.Settings;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.telemetry.TelemetryProcessor;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background thread that processes policy store notifications from an SQS queue. The thread reads notification
 * messages from an SQS queue resource defined in Settings. It then parses messages and initiates update/remove bucket
 * configuration operations.
 *
 */
public final class PolicyStoreNotificationProcessorThread extends Thread {

    private static final AllegroLogger LOGGER = AllegroLogger.getLogger(PolicyStoreNotificationProcessorThread.class);

    // SQS related settings
    private static final int MAX_REQUEST_MESSAGES = 1;
    /**
     * Long poll: each receive waits up to 5 seconds and, with MAX_REQUEST_MESSAGES, returns at
     * most one message.
     */
    private static final int MAX_WAIT_TIME_SECONDS = 5;
    /**
     * Milliseconds between polls.
     */
    private static final int WAIT_TIME_BETWEEN_QUEUE_READS = 100;
    /**
     * Milliseconds to back off after a failed read: 10000 ms = 10 seconds.
     */
    private static final int RECONNECT_WAIT_TIME = 10000;

    private final AtomicBoolean m_run;
    private final Object m_lock;
    private final IStorage m_storage;
    private final AmazonSQS m_sqs;
    private final String m_sqsQueueUrl;
    private final ObjectMapper m_mapper;
    private final TelemetryProcessor m_telemetryProcessor;

    public PolicyStoreNotificationProcessorThread(Settings settings, IStorage storage, TelemetryProcessor telemetryProcessor) {
        m_sqs = settings.getSqsClient();
        m_storage = storage;
        m_sqsQueueUrl = settings.getSqsQueueUrl();
        m_mapper = new ObjectMapper();
        // Unknown JSON fields are ignored, so extra fields in the notification do not fail
        // parsing.
        m_mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        m_telemetryProcessor = telemetryProcessor;
        m_run = new AtomicBoolean(true);
        m_lock = new Object();
    }

    @Override
    public void run() {
        // Read messages in a loop and process them locally.
        while (m_run.get()) {
            try {
                synchronized (m_lock) {
                    for (Message m : readMessages()) {
                        // The message is deleted even when processing fails, so a bad message is
                        // not redelivered; the error log is the only record of it.
                        try {
                            processMessage(m);
                        } catch (Exception e) {
                            LOGGER.error(String.format("Error processing message \"%s\"; Exception: %s", m.getBody(),
                                    getExceptionStackTraceAsString(e)));
                        } finally {
                            // Delete message from SQS to prevents processing multiple times.
                            m_sqs.deleteMessage(m_sqsQueueUrl, m.getReceiptHandle());
                        }
                    } // end for

                    // Sleep for certain amount of time before next read.
                    try {
                        // wait, unlike sleep, releases m_lock during the pause, and a notify on
                        // m_lock ends the pause early.
                        m_lock.wait(WAIT_TIME_BETWEEN_QUEUE_READS);
                    } catch (InterruptedException e) {
                        // An interrupt clears the run flag, so the loop ends and the thread stops.
                        LOGGER.warn(String.format("PolicyStore notification processor was interrupted. %s", e.toString()));
                        m_run.set(false);
                    }
                }
            } catch (Exception e) {
                // Put thread to sleep and reconnect after 10 seconds of error.
                LOGGER.error(String.format("Failed to read messages from SQS: %s, %s", m_sqsQueueUrl, e.getMessage()));
                // Receive or deleteMessage failures land here; the loop backs off 10 seconds and
                // tries again.
                try {
                    Thread.sleep(RECONNECT_WAIT_TIME);
                } catch (InterruptedException ie) {
                    LOGGER.warn(String.format("PolicyStore notification processor was interrupted. %s", ie.toString()));
                    m_run.set(false);
                }
            }
        }
    }

    /**
     * Reads messages from sqs.
     *
     * @return List of messages.
     */
    private List<Message> readMessages() {
        // SentTimestamp is requested, but processMessage takes its time from the body's Timestamp
        // field.
        ReceiveMessageRequest rq = new ReceiveMessageRequest(m_sqsQueueUrl);
        rq.setMaxNumberOfMessages(MAX_REQUEST_MESSAGES);
        rq.setWaitTimeSeconds(MAX_WAIT_TIME_SECONDS);
        return m_sqs.receiveMessage(rq.withAttributeNames(Collections.singletonList("SentTimestamp"))).getMessages();
    }

    /**
     * Processes a message retrieved from SQS service. Each message may contain multiple item updates.
     *
     * @param m SQS message.
     * @throws IOException On error in reading or parsing the message.
     * @throws AllegroRedisException On error of updating item.
     */
    private void processMessage(Message m) throws IOException, AllegroRedisException {
        LOGGER.info(String.format("Received message %s", m.getBody()));
        // The body is an envelope with string fields Message (the policy store event JSON) and
        // Timestamp (an ISO-8601 instant).
        Map<String, String> map = m_mapper.readValue(m.getBody(), new TypeReference<Map<String, String>>(){});
        // A missing Message or Timestamp throws NullPointerException, which run logs before
        // deleting the message.
        String notificationBody = map.get("Message").toString();
        // Envelope time in epoch milliseconds, passed to the wrapped event as the event time.
        long eventTimestamp = Instant.parse(map.get("Timestamp").toString()).toEpochMilli();
        NotificationEvent policyStoreEvent = m_mapper.readValue(notificationBody, NotificationEvent.class);

        if (!WrappedPolicyNotificationEvent.isPolicyTypeEvent(policyStoreEvent)) {
            LOGGER.info(String.format("Policy event %s did not have allegro annotations, skipping", policyStoreEvent.getName()));
            return;
        }

        WrappedPolicyNotificationEvent wrappedEvent = new WrappedPolicyNotificationEvent(policyStoreEvent, eventTimestamp);
        PolicyNotificationProcessor processor;
        for (WrappedPolicyNotificationEventItem eventItem : wrappedEvent.getChangeListItems()) {
            // The type is per event, so every item in one message goes to the same kind of
            // processor. lease-token must match exactly, ratelimit only as a prefix, and other
            // types are skipped.
            String policyType = wrappedEvent.getPolicyType();
            if (policyType.equals("lease-token")) {
                processor = new ConcurrencyLimitPolicyNotificationProcessor(m_storage, m_telemetryProcessor);
                // An exception from one item skips the remaining items of this message.
                processor.processNotificationEventItem(eventItem);
            } else if (policyType.startsWith("ratelimit")) {
                processor = new RateLimitPolicyNotificationProcessor(m_storage, m_telemetryProcessor, wrappedEvent);
                processor.processNotificationEventItem(eventItem);
            }
        }
    }

    private String getExceptionStackTraceAsString(Exception ex) {
        Writer stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        return stringWriter.toString();
    }
}
