/*
 * Defines database error codes, each tied to a fixed number in the contiguous run 440000 to
 * 440014, with a reverse lookup from number back to constant through a static map built once when
 * the class initializes.
 */
package com.elverel.domain.content.databases.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum DatabaseErrorCode implements IErrorCode {
    DATABASE_NULL_OR_EMPTY_DATABASE_IDS                                (440000),
    DATABASE_CHANGE_CONTACT_DISABLED                                   (440001),
    DATABASE_DESCRIPTION_TOO_LONG                                      (440002),
    DATABASE_CHANGE_CONTACT_TO_GUEST                                   (440003),
    DATABASE_CERTIFICATION_NOTE_GREATER_THAN_MAX_LENGTH               (440004),
    DATABASE_CERTIFICATION_NOT_ENABLED                                 (440005),

    CATALOGING_NOT_ENABLED                                             (440006),

    OPERATION_NOT_ALLOWED_ON_EMBEDDED_DATABASE                         (440007),


    GROUP_DATABASES_MINIMUM_TWO_DATABASES                              (440008),
    GROUP_DATABASES_MULTIPLE_CONNECTION_TYPES                          (440009),
    GROUP_DATABASES_INCLUDES_GROUPED_DATABASES                         (440010),
    GROUP_DATABASES_CONTAINS_NON_DATABASE_SERVER                       (440011),

    UNGROUP_DATABASE_IS_NOT_GROUPED                                    (440012),
    GROUP_DATABASES_MAX_DATABASES                                      (440013),

    GROUP_DATABASES_CONTAINS_EMBEDDED_AND_NONEMBEDDED_DATABASES        (440014),
    ;

    private int m_errorCode;

    private DatabaseErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    /**
     * Enum constants are initialized before this static field, so values() is already complete
     * when the map is built; Collectors.toMap throws IllegalStateException on a duplicate key, so
     * two constants sharing a number would make the class fail to initialize.
     */
    private static Map<Integer, DatabaseErrorCode> s_codeToValues = Arrays.stream(values())
                                                                          .collect(Collectors.toMap(DatabaseErrorCode::getErrorCode,
                                                                                                    objErrorCode -> objErrorCode));

    /**
     * Overloads the implicit valueOf(String) with a numeric lookup that returns null for an
     * unknown number instead of throwing, so 440012 gives UNGROUP_DATABASE_IS_NOT_GROUPED and
     * 450000 gives null.
     */
    public static DatabaseErrorCode valueOf(int errorCode)
    {
        return s_codeToValues.get(errorCode);
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }
}
