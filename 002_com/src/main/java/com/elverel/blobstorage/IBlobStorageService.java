package com.elverel.blobstorage;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores blobs by key. Failures are reported in the results, not thrown.
 */
public interface IBlobStorageService {
    BlobStorageResultInfo put(String key, InputStream inputStream);

    BlobStorageResultInfo put(String key, File file);

    ListenableFuture<BlobStorageResultInfo> putAsync(String key, InputStream inputStream);

    ListenableFuture<BlobStorageResultInfo> putAsync(String key, File file);

    /** Writes the blob to the stream. */
    BlobStorageResultInfo get(String key, OutputStream outputStream);

    ListenableFuture<BlobStorageResultInfo> getAsync(String key, OutputStream outputStream);

    BlobStorageResultInfo delete(String key);

    ListenableFuture<BlobStorageResultInfo> deleteAsync(String key);

    /** SUCCEEDED when the blob exists, FAILED with NOT_FOUND when it does not. */
    BlobStorageResultInfo exists(String key);

    /** Releases the resources of the service. */
    void shutdown();
}
