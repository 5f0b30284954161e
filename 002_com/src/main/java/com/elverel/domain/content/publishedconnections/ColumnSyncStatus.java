/*
 * Lists the sync states a column can have, each with a fixed code from 0 to 5. getValue returns
 * the code, and valueOf(int) looks it up in a map built from values(), throwing
 * IllegalArgumentException for any unlisted code such as 6.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum ColumnSyncStatus {

    UNSPECIFIED(0),
    VALID(1),
    MISSING_PHYSICAL_COLUMN(2),
    INCOMPATIBLE_DATA_TYPE(3),
    NEW_COLUMN(4),
    PHYSICAL_COLUMN_DATA_TYPE_CHANGED(5),
    ;

    int m_value;

    ColumnSyncStatus(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public static ColumnSyncStatus valueOf(int value) {
        if (VALUES.containsKey(value)) {
            return VALUES.get(value);
        }
        throw new IllegalArgumentException();
    }

    private static final Map<Integer, ColumnSyncStatus> VALUES = Arrays
        .stream(ColumnSyncStatus.values())
        .collect(Collectors.toMap(v -> v.m_value, v -> v));
}
