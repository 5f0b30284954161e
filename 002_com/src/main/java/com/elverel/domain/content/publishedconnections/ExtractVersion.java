/*
 * Names the two extract versions, codes 0 and 1. valueOf(int) finds a version by code through a
 * map built from values() and throws IllegalArgumentException for any other code.
 */
package com.elverel.domain.content.publishedconnections;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum ExtractVersion {

    UNSPECIFIED_EXTRACT_VERSION(0),

    EXTRACT_USE_STABLE_COLUMN_IDS(1),
    ;

    int m_value;

    ExtractVersion(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public static ExtractVersion valueOf(int value)
    {
        if (VALUES.containsKey(value)) return VALUES.get(value);
        throw new IllegalArgumentException();
    }

    private static final Map<Integer, ExtractVersion> VALUES = Arrays.stream(ExtractVersion.values()).collect
        (Collectors.toMap(v -> v.m_value, v -> v));
}
