package com.elverel.domain.tdfs.workers.storage;

/**
 * Checked exception for storage client failures, carrying a message and optionally the underlying
 * cause.
 */
public class StorageClientException extends Exception {
    public StorageClientException(String msg) {
        super(msg);
    }

    public StorageClientException(String msg, Throwable t) {
        super(msg, t);
    }
}
