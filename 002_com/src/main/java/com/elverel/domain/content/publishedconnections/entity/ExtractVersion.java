package com.elverel.domain.content.publishedconnections.entity;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Enumeration allowing designation of different versions of a Tableau extract. Each version carries
 * an explicit value, so the set may be sparse and we do not rely on the ordinal value of the enum for
 * serialization.
 */
public enum ExtractVersion {
    UNSPECIFIED_EXTRACT_VERSION(0),
    EXTRACT_USE_STABLE_COLUMN_IDS(1);

    int m_value;

    ExtractVersion(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * Looks up a constant by its stored value rather than its name or ordinal. Any value with no
     * matching constant throws IllegalArgumentException.
     */
    public static ExtractVersion valueOf(int value) {
        if (VALUES.containsKey(value)) {
            return VALUES.get(value);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Built once, after all constants exist. Two constants with the same value would make toMap
     * throw and fail class initialization.
     */
    private static final Map<Integer, ExtractVersion> VALUES =
            Arrays.stream(ExtractVersion.values()).collect(Collectors.toMap(v -> v.m_value, v -> v));
}
