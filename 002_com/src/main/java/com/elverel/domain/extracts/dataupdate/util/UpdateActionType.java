package com.elverel.domain.extracts.dataupdate.util;

import java.util.Locale;

/**
 * What a data update action does to the target table with the rows of its source table.
 */
public enum UpdateActionType {
    INSERT,
    UPDATE,
    UPSERT,
    DELETE,
    REPLACE;

    /**
     * The action's name in data update requests, such as "insert".
     */
    public String getActionType() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The action of the given name, such as "insert", regardless of case.
     *
     * @throws IllegalArgumentException for a name no action has
     */
    public static UpdateActionType of(String name) {
        if (name == null) {
            throw new IllegalArgumentException("missing data update action");
        }
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
