/*
 * Lists the project-related error conditions, each tied to a fixed integer code in the 30000
 * range. The constructor stores that number per constant, and getErrorCode returns it through the
 * IErrorCode contract. Because each code is given explicitly, reordering the constants does not
 * change their codes.
 */
package com.elverel.domain.content.projects.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error codes for Projects.
 * Starts at 30000.
 *
 */
public enum ProjectErrorCode implements IErrorCode
{
    PROJECT_NULL_OR_EMPTY_PROJECT_IDS(30000),
    PROJECT_NULL_OR_EMPTY_USER_IDS(30001),
    PROJECT_NAME_ALREADY_EXISTS(30002),

    PROJECT_NAME_TOO_LONG(30003),
    PROJECT_DESCRIPTION_GREATER_THAN_MAX_LENGTH(30004),

    PROJECT_CHANGE_OWNER_DISABLED(30005),

    PROJECT_DEFAULT_ALREADY_EXISTS(30006),

    PROJECT_NAME_EMPTY(30007),

    /**
     * The numbering jumps from 30007 to 30010 here, and no constant in this enum uses 30008 or
     * 30009.
     */
    DELETING_DEFAULT_PROJECT(30010),
    DEFAULT_PROJECT_CANNOT_BE_RENAMED(30011),
    TARGET_USER_INSUFFICIENT_PERMISSIONS(30012),

    PROJECT_NOT_EMPTY(30013),

    CHILD_PROJECT_CANNOT_BE_LOCKED(30014),

    /**
     * Move Operation errors
     */
    MOVE_DESTINATION_PROJECT_NOT_FOUND(30015),
    MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT(30016),
    MOVE_INSUFFICIENT_PERMISSIONS_ON_SOURCE_PROJECT(30017),
    PROJECT_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT(30018),
    MOVE_DESTINATION_IS_DESCENDANT(30019),
    DEFAULT_PROJECT_CANNOT_BE_MOVED(30020),

    ADMIN_INSIGHTS_PROJECT_ALREADY_EXISTS(30021),
    MOVE_INSUFFICIENT_PERMISSIONS_ON_CONTENT(30022),
    MOVING_BETWEEN_PROJECTS_IN_SAME_PERMISSION_TREE(30023),
    PERMISSIONS_OR_LOCKING_CANNOT_BE_ENABLED_ON_DEFAULT_PROJECTS(30024),
    /**
     * The semicolon ends the constant list, so a new constant goes before it. Nothing here stops
     * two constants from sharing a code, so pick a number not used above.
     */
    PROJECT_CANNOT_BE_NULL(30025);


    private int m_errorCode;

    private ProjectErrorCode(int errorCode)
    {
        m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode()
    {
        return m_errorCode;
    }
}
