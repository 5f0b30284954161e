/*
 * Pairs a value with how often it occurs; the primitive frequency is boxed into a Long, so
 * getFrequency never returns null.
 */
package com.elverel.domain.content.dataroles.model;

public class DistinctValue {
    private final Value m_value;
    private final Long m_frequency;

    public DistinctValue (Value value, long frequency) {
        m_value = value;
        m_frequency = frequency;
    }

    public Value getValue() {
        return m_value;
    }

    public Long getFrequency() {
        return m_frequency;
    }
}
