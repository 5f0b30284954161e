package com.vallalor.messagebus.clients.tableauserver;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.protobuf.Any;
import com.google.protobuf.Timestamp;
import com.vallalor.messagebus.client.publisher.exceptions.MessageSizeLimitExceededException;
import com.vallalor.messagebus.client.shared.models.Message;
import com.vallalor.messagebus.client.subscriber.exceptions.RetryException;
import com.vallalor.messagebus.client.subscriber.interfaces.ISubscriber;
import com.vallalor.messagebus.client.subscriber.models.ScalingGroup;
import com.vallalor.messagebus.envelope.v1.Envelope;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The message bus of this process. A published message is put in an {@link Envelope} (with a new
 * id and the time) and delivered, on the bus's threads, to one subscriber of each scaling group
 * subscribed to its topic, in turn. A subscriber that throws {@link RetryException} gets the
 * message again after a pause, up to {@value #MAX_DELIVERIES} deliveries in all. Messages larger
 * than {@value #MAX_MESSAGE_BYTES} bytes are refused.
 */
public final class MessageBusClient {

    static final int MAX_MESSAGE_BYTES = 1024 * 1024;
    static final int MAX_DELIVERIES = 5;
    private static final long RETRY_DELAY_MS = 1000;

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBusClient.class);
    private static final Map<String, MessageBusClient> s_clients = new ConcurrentHashMap<>();
    private static final Map<String, Map<ScalingGroup, Group>> s_topics = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService s_executor = Executors.newScheduledThreadPool(
            4, new ThreadFactoryBuilder().setNameFormat("message-bus-%d").setDaemon(true).build());

    private final String m_name;

    private MessageBusClient(String name) {
        m_name = name;
    }

    /** The client of the given name (one per name). */
    public static MessageBusClient getInstance(String name) {
        return s_clients.computeIfAbsent(Objects.requireNonNull(name, "name"), MessageBusClient::new);
    }

    /** Publishes the message to the topic. */
    public void publish(String topic, Any message) {
        final Instant now = Instant.now();
        final byte[] payload = Envelope.newBuilder()
                .setEnvelopeUuid(UUID.randomUUID().toString())
                .setCreateTime(Timestamp.newBuilder().setSeconds(now.getEpochSecond()).setNanos(now.getNano()))
                .setPayload(message)
                .build()
                .toByteArray();
        if (payload.length > MAX_MESSAGE_BYTES) {
            throw new MessageSizeLimitExceededException("A message of " + payload.length + " bytes to topic " + topic
                    + " exceeds the limit of " + MAX_MESSAGE_BYTES + " bytes");
        }
        LOGGER.debug("{} publishes {} bytes to topic {}", m_name, payload.length, topic);
        final Map<ScalingGroup, Group> groups = s_topics.get(topic);
        if (groups == null) {
            return;
        }
        for (Group group : groups.values()) {
            final ISubscriber subscriber = group.next();
            if (subscriber != null) {
                deliver(subscriber, new Message(topic, payload), 1);
            }
        }
    }

    /** Subscribes the subscriber, in the scaling group, to the topic. */
    public void subscribe(String topic, ScalingGroup scalingGroup, ISubscriber subscriber) {
        s_topics.computeIfAbsent(topic, t -> new ConcurrentHashMap<>())
                .computeIfAbsent(scalingGroup, g -> new Group())
                .add(subscriber);
        LOGGER.info("{} subscribed to topic {} in scaling group {}", m_name, topic, scalingGroup);
    }

    private static void deliver(ISubscriber subscriber, Message message, int attempt) {
        s_executor.schedule(() -> {
            try {
                subscriber.onReceive(message);
            } catch (RetryException e) {
                if (attempt < MAX_DELIVERIES) {
                    LOGGER.warn("Delivery {} of a message of topic {} failed; delivering it again", attempt, message.getTopic(), e);
                    deliver(subscriber, message, attempt + 1);
                } else {
                    LOGGER.error("Giving up a message of topic {} after {} deliveries", message.getTopic(), attempt, e);
                }
            } catch (RuntimeException e) {
                LOGGER.error("A subscriber of topic {} failed on a message", message.getTopic(), e);
            }
        }, attempt == 1 ? 0 : RETRY_DELAY_MS * (attempt - 1), TimeUnit.MILLISECONDS);
    }

    /** The subscribers of one scaling group, taking the messages in turn. */
    private static final class Group {
        private final List<ISubscriber> m_subscribers = new CopyOnWriteArrayList<>();
        private final AtomicInteger m_next = new AtomicInteger();

        void add(ISubscriber subscriber) {
            m_subscribers.add(subscriber);
        }

        ISubscriber next() {
            final List<ISubscriber> subscribers = new ArrayList<>(m_subscribers);
            return subscribers.isEmpty() ? null
                    : subscribers.get(Math.floorMod(m_next.getAndIncrement(), subscribers.size()));
        }
    }
}
