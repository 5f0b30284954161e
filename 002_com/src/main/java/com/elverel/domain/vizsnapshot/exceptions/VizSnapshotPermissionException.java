package com.elverel.domain.vizsnapshot.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Exception thrown when a user lacks permission for a viz snapshot.
 *
 */
public class VizSnapshotPermissionException extends DomainException {

    /**
     * Constructor for VizSnapshotPermissionException.
     * @param errorCode an {@link VizSnapshotErrorCode}
     * @param message the exception message
     */
    public VizSnapshotPermissionException(IErrorCode errorCode, String message) {
        // The parameter type is IErrorCode, so codes from enums other than VizSnapshotErrorCode
        // are accepted too.
        super(errorCode, message);
    }
}
