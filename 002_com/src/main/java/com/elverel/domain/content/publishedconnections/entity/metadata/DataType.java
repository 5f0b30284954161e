/*
 * Enumerates column data types with int codes and maps each code back to its constant. Code 6 is
 * skipped, so codes are not ordinals: DT_SPATIAL has code 7 but ordinal 6.
 */
package com.elverel.domain.content.publishedconnections.entity.metadata;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum DataType {
    DT_INTEGER  (0),
    DT_REAL     (1),
    DT_STRING   (2),
    DT_DATETIME (3),
    DT_BOOLEAN  (4),
    DT_DATE     (5),
    DT_SPATIAL  (7),
    DT_UNKNOWN  (8);

    int m_value;
    private static final Map<Integer, DataType> VALUES = Arrays
            .stream(DataType.values())
            .collect(Collectors.toMap(v -> v.m_value, v -> v));

    DataType(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * valueOf(6), and any code outside 0 to 8, throws IllegalArgumentException.
     */
    public static DataType valueOf(int value) {
        if (VALUES.containsKey(value)) {
            return VALUES.get(value);
        }
        throw new IllegalArgumentException();
    }
}
