package com.vallalor.collections.client.data;

import java.util.Locale;

/**
 * The kinds of content that can be favorited or put in a collection. A type is written as its
 * name in lower case ({@link #toString()}).
 */
public enum UseableType {
    WORKBOOK,
    VIEW,
    DATASOURCE,
    PROJECT,
    FLOW,
    DATAROLE,
    LENS,
    METRIC,
    VIRTUALCONNECTION,
    VIRTUALCONNECTIONTABLE,
    COLLECTION;

    /** The type of the given name, in any case; null for a name that is none. */
    public static UseableType fromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            return valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
