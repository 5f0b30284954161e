/*
 * Blob storage with nothing behind it, where each result is built fresh by failed with status
 * FAILED. Writes report EXCEPTION with an UnsupportedOperationException as the cause. Reads,
 * deletes and existence checks report NOT_FOUND. Each asynchronous method calls its synchronous
 * form and wraps that result in an already completed future, so nothing runs on another thread.
 */
package com.elverel.blobstorage;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The blob storage service used when no blob storage is configured: it holds nothing, so every
 * read reports NOT_FOUND and every write fails.
 */
public class NullBlobStorageService implements IBlobStorageService {

    /**
     * Builds a new result on every call, so a caller that changes one result does not affect
     * others. Only EXCEPTION gets a cause, so a NOT_FOUND result has a null cause.
     */
    private static BlobStorageResultInfo failed(BlobStorageResultInfo.Reason reason) {
        BlobStorageResultInfo result = new BlobStorageResultInfo();
        result.setStatus(BlobStorageResultInfo.Status.FAILED);
        result.setReason(reason);
        if (reason == BlobStorageResultInfo.Reason.EXCEPTION) {
            result.setCause(new UnsupportedOperationException("no blob storage is configured"));
        }
        return result;
    }

    @Override
    public BlobStorageResultInfo put(String key, InputStream inputStream) {
        return failed(BlobStorageResultInfo.Reason.EXCEPTION);
    }

    @Override
    public BlobStorageResultInfo put(String key, File file) {
        return failed(BlobStorageResultInfo.Reason.EXCEPTION);
    }

    @Override
    public ListenableFuture<BlobStorageResultInfo> putAsync(String key, InputStream inputStream) {
        // Futures.immediateFuture returns a future that is already done, holding the result
        // computed here on the calling thread.
        return Futures.immediateFuture(put(key, inputStream));
    }

    @Override
    public ListenableFuture<BlobStorageResultInfo> putAsync(String key, File file) {
        return Futures.immediateFuture(put(key, file));
    }

    @Override
    public BlobStorageResultInfo get(String key, OutputStream outputStream) {
        return failed(BlobStorageResultInfo.Reason.NOT_FOUND);
    }

    @Override
    public ListenableFuture<BlobStorageResultInfo> getAsync(String key, OutputStream outputStream) {
        return Futures.immediateFuture(get(key, outputStream));
    }

    @Override
    public BlobStorageResultInfo delete(String key) {
        return failed(BlobStorageResultInfo.Reason.NOT_FOUND);
    }

    @Override
    public ListenableFuture<BlobStorageResultInfo> deleteAsync(String key) {
        return Futures.immediateFuture(delete(key));
    }

    @Override
    public BlobStorageResultInfo exists(String key) {
        // Follows the interface's rule that a missing blob is reported as FAILED with NOT_FOUND.
        return failed(BlobStorageResultInfo.Reason.NOT_FOUND);
    }

    /**
     * The service holds no resources, so there is nothing to release.
     */
    @Override
    public void shutdown() {
    }
}
