package com.elverel.cluster.storage;

/**
 * How full a storage resource is. The numbers match the endpoint enum, which is converted by
 * value.
 */
public enum State {
    NORMAL(0),
    WARNING(1),
    CRITICAL(2);

    private final int m_value;

    private State(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /** Returns null for a value with no state. */
    public static State findByValue(int value) {
        for (State state : values()) {
            if (state.m_value == value) {
                return state;
            }
        }
        return null;
    }
}
