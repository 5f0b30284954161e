package com.vallalor.messagebus.client.subscriber.models;

import java.util.Objects;

/**
 * The group a subscriber belongs to: each message of a topic goes to one subscriber of each group
 * subscribed to the topic.
 */
public final class ScalingGroup {

    private final String m_name;

    public ScalingGroup(String name) {
        m_name = Objects.requireNonNull(name, "name");
    }

    public String getName() {
        return m_name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ScalingGroup && m_name.equals(((ScalingGroup) other).m_name);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode();
    }

    @Override
    public String toString() {
        return m_name;
    }
}
