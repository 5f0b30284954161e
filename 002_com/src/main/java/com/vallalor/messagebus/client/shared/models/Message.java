package com.vallalor.messagebus.client.shared.models;

import java.util.Objects;

/**
 * A message delivered from a topic: its payload is a serialized {@code Envelope}.
 */
public final class Message {

    private final String m_topic;
    private final byte[] m_payload;

    public Message(String topic, byte[] payload) {
        m_topic = Objects.requireNonNull(topic, "topic");
        m_payload = Objects.requireNonNull(payload, "payload").clone();
    }

    public String getTopic() {
        return m_topic;
    }

    public byte[] getPayload() {
        return m_payload.clone();
    }
}
