package com.elverel.domain.vizsnapshot.exceptions;

import com.elverel.domain.exceptions.NotFoundException;

/**
 * Exception thrown when a viz snapshot is not found.
 *
 */
public class VizSnapshotNotFoundException extends NotFoundException {

    /**
     * Constructor for VizSnapshotNotFoundException.
     * @param error an {@link VizSnapshotErrorCode} that identifies this error
     * @param message the exception message
     */
    public VizSnapshotNotFoundException(VizSnapshotErrorCode error,
                                        String message) {
        // Only a VizSnapshotErrorCode is accepted here, while the permission and save exceptions
        // take any IErrorCode.
        super(error, message);
    }
}
