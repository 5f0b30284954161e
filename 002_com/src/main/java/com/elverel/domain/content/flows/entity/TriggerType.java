/*
 * Lists the two ways a flow run can be triggered, each with a stored integer code and a display
 * name.
 */
package com.elverel.domain.content.flows.entity;

public enum TriggerType {

    Scheduled(0, "Scheduled"), AdHoc(1, "AdHoc");

    private final int m_triggerType;
    private final String m_triggerTypeName;

    TriggerType(int triggerType, String triggerTypeName) {
        m_triggerType = triggerType;
        m_triggerTypeName = triggerTypeName;
    }

    public int getValue() {
        return m_triggerType;
    }

    public String getName() {
        return m_triggerTypeName;
    }

    /**
     * Works as the inverse of getValue: 0 gives Scheduled, 1 gives AdHoc, and any other code, such
     * as 2, throws IllegalArgumentException.
     */
    public static TriggerType fromIntValue(int value) {
        switch (value) {
            case 0:
                return Scheduled;
            case 1:
                return AdHoc;
            default:
                throw new IllegalArgumentException("Unsupported trigger type: " + value);
        }
    }
}
