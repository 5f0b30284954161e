package com.elverel.recommendations.exceptions;

/**
 * Thrown when the client does not have the required privileges for the action
 * that it wishes to perform.
 *
 */
public class InsufficientPermissionsException extends RuntimeException {
    private static final int CALLING_USER_INSUFFICIENT_PERMISSIONS = 1;

    /**
     * Creates an {@link InsufficientPermissionsException}.
     *
     * @param message a human-readable description of the exception
     */
    public InsufficientPermissionsException(final String message) {
        // Unchecked, so service code can throw it without declaring it. DatasourceGrpcService
        // catches it and turns it into an error status.
        super(message);
    }
}
