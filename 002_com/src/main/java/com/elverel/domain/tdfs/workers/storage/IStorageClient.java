/*
 * Contract for a closeable storage-service client: connect first, then fetch results; both steps
 * report failure as StorageClientException.
 */
package com.elverel.domain.tdfs.workers.storage;

import com.elverel.cluster.storage.StorageServiceResult;

import java.util.List;

public interface IStorageClient extends AutoCloseable {
    void connect() throws StorageClientException;

    List<StorageServiceResult> getStorageServiceResults() throws StorageClientException;
}
