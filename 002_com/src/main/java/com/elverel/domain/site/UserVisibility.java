package com.elverel.domain.site;

import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

/**
 * Whether the users of a site may see the other users (FULL), or only admins may (LIMITED).
 * Stored as its id (sites.user_visibility).
 */
public enum UserVisibility {
    FULL(0),
    LIMITED(1);

    private final int m_id;

    UserVisibility(int id) {
        m_id = id;
    }

    public int getId() {
        return m_id;
    }

    /** The mode of the given id; an unknown id gives FULL. */
    public static UserVisibility fromId(int id) {
        for (UserVisibility mode : values()) {
            if (mode.m_id == id) {
                return mode;
            }
        }
        return FULL;
    }

    /** The mode named (case-insensitive); an unknown name is an invalid parameter. */
    public static UserVisibility fromString(String name) {
        for (UserVisibility mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
            "Unknown user visibility mode: " + name);
    }
}
