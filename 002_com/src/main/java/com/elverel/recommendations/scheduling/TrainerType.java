/*
 * Maps trainer kinds to integer codes and back; fromIntValue returns Unknown for any code other
 * than 1 or 2, including 0, instead of failing.
 */
package com.elverel.recommendations.scheduling;

public enum TrainerType {
    Unknown(0), Datasource(1), Viz(2),;

    private final int m_value;

    private TrainerType(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public static TrainerType fromIntValue(int value) {
        switch (value) {
            case 1:
                return Datasource;
            case 2:
                return Viz;
            default:
                return Unknown;
        }
    }
}
