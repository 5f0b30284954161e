package com.elverel.config;

/**
 * Thrown when the lock of a shared configuration file could not be had in time.
 */
public class FileLockTimeoutException extends RuntimeException {
    public FileLockTimeoutException(String message) {
        super(message);
    }

    public FileLockTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
