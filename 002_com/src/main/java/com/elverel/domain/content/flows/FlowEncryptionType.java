/*
 * Pairs each flow encryption kind with an int code. value gives the code, and fromValue maps 0 and
 * 1 back, throwing UnsupportedOperationException for any other int.
 */
package com.elverel.domain.content.flows;

public enum FlowEncryptionType {
    FLOW(0),
    FLOW_DRAFT(1);

    private int m_value;

    FlowEncryptionType(int value) {
        this.m_value = value;
    }

    public int value() { return m_value; }

    public static FlowEncryptionType fromValue(int value) {
        switch (value) {
            case 0: return FLOW;
            case 1: return FLOW_DRAFT;
            default: throw new UnsupportedOperationException("Value " + value + " is not a FlowEncryptionType.");
        }
    }

}
