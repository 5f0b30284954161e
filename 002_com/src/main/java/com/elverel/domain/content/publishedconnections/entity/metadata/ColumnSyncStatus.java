/*
 * Enumerates a column's sync states with int codes 0 to 5, in declaration order, and maps each
 * code back to its constant through VALUES. valueOf(int) throws IllegalArgumentException for any
 * other code.
 */
package com.elverel.domain.content.publishedconnections.entity.metadata;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum ColumnSyncStatus {
    UNSPECIFIED                         (0),
    VALID                               (1),
    MISSING_PHYSICAL_COLUMN             (2),
    INCOMPATIBLE_DATA_TYPE              (3),
    NEW_COLUMN                          (4),
    PHYSICAL_COLUMN_DATA_TYPE_CHANGED   (5);

    int m_value;
    private static final Map<Integer, ColumnSyncStatus> VALUES = Arrays
            .stream(ColumnSyncStatus.values())
            .collect(Collectors.toMap(v -> v.m_value, v -> v));

    ColumnSyncStatus(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * ColumnMetadata.Builder.withSyncStatusByValue indexes values() instead of calling this, which
     * gives the same result only while codes equal ordinals.
     */
    public static ColumnSyncStatus valueOf(int value) {
        if (VALUES.containsKey(value)) {
            return VALUES.get(value);
        }
        throw new IllegalArgumentException();
    }
}
