package com.elverel.domain.extractdata.model;

/**
 * Whether an extract service command extracts its items all or nothing, or item by item. The value
 * is the service's number for the level.
 */
public enum TransactionLevel {
    ALL_OR_NOTHING(0),
    PER_ITEM(1);

    private final int m_value;

    TransactionLevel(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }
}
