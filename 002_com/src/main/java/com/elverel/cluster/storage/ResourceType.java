package com.elverel.cluster.storage;

/**
 * The kind of a monitored storage resource. The numbers match the endpoint enum, which is
 * converted by value.
 */
public enum ResourceType {
    DISK(0);

    private final int m_value;

    private ResourceType(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /** Returns null for a value with no type. */
    public static ResourceType findByValue(int value) {
        for (ResourceType type : values()) {
            if (type.m_value == value) {
                return type;
            }
        }
        return null;
    }
}
