package com.elverel.domain.subscription;

/**
 * The message a subscription's emails carry, as the subscriber wrote it.
 */
public class SubscriptionMessage {
    private final String m_text;

    public SubscriptionMessage(String text) {
        m_text = text;
    }

    public String getText() {
        return m_text;
    }

    @Override
    public String toString() {
        return m_text;
    }
}
