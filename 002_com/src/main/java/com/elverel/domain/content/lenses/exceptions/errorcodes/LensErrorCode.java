/*
 * Error codes for lens move and change-owner failures, each tied to a fixed number from 440000 to
 * 440004.
 */
package com.elverel.domain.content.lenses.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

public enum LensErrorCode implements IErrorCode {

    LENS_DESTINATION_PROJECT_NOT_FOUND(440000),
    LENS_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT(440001),
    LENS_WITH_SAME_NAME_IN_DESTINATION_PROJECT(440002),

    LENS_CHANGE_OWNER_DISABLED(440003),
    LENS_CHANGE_OWNER_TO_GUEST(440004);

    /**
     * Set only in the constructor, and getErrorCode returns it unchanged.
     */
    private int m_errorCode;

    LensErrorCode(final int errorCode) {
        this.m_errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return m_errorCode;
    }
}
