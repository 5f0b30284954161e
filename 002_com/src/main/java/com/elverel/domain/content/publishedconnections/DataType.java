/*
 * Maps column data types to fixed integer codes. Code 6 is unused, so the codes run 0 to 5, then 7
 * and 8. fromValue looks a code up in a map built from values() and throws
 * IllegalArgumentException naming any unknown code.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum DataType {

    DT_INTEGER(0),
    DT_REAL(1),
    DT_STRING(2),
    DT_DATETIME(3),
    DT_BOOLEAN(4),
    DT_DATE(5),
    DT_SPATIAL(7),
    DT_UNKNOWN(8)
    ;

    int m_value;

    DataType(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public static DataType fromValue(int value) {
        if (VALUES.containsKey(value)) {
            return VALUES.get(value);
        }
        throw new IllegalArgumentException("Do not recognize data type value: " + value);
    }

    private static final Map<Integer, DataType> VALUES = Arrays.stream(DataType.values()).collect
        (Collectors.toMap(v -> v.m_value, v -> v));
}
