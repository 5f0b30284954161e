package com.elverel.domain.extracts.dataupdate.util;

import java.util.Locale;

/**
 * The type of a constant in a data update condition.
 */
public enum ConstType {
    INTEGER,
    DOUBLE,
    STRING,
    BOOLEAN,
    DATETIME;

    /**
     * The type of the given name, such as "string", regardless of case.
     *
     * @throws IllegalArgumentException for a name no type has
     */
    public static ConstType of(String name) {
        if (name == null) {
            throw new IllegalArgumentException("missing constant type");
        }
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
