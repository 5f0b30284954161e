package com.elverel.domain.vizsnapshot.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * Exception thrown when saving is unable to proceed.
 *
 */
public class VizSnapshotSaveFailedException extends DomainException {

    /**
     * Constructor for VizSnapshotSaveFailedException.
     * @param errorCode an {@link VizSnapshotErrorCode}
     * @param message the exception message
     */
    public VizSnapshotSaveFailedException(IErrorCode errorCode, String message) {
        // No cause is attached here. Use the three-argument constructor when a caught failure
        // should be passed on.
        super(errorCode, message);
    }

    /**
     * Wraps t in a {@link VizSnapshotSaveFailedException}.
     * @param errorCode an {@link VizSnapshotErrorCode}
     * @param message the exception message
     * @param t a {@link Throwable}
     */
    public VizSnapshotSaveFailedException(IErrorCode errorCode, String message, Throwable t) {
        // The cause t goes to DomainException together with the code and message.
        super(errorCode, message, t);
    }
}
