/*
 * Wrapper that forwards each blob storage call, synchronous or asynchronous, to one
 * IBlobStorageService fixed at construction, and returns that service's result or future
 * unchanged. It adds no state or checks of its own, so its behaviour, including how failures are
 * reported in results, is exactly that of the wrapped service.
 */
package com.elverel.blobstorage;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The blob storage service handed to the application: it passes every call to the service of the
 * configured kind.
 */
public class BlobStorageServiceDelegate implements IBlobStorageService {
    /**
     * Set once in the constructor and read by every method, so the wrapped service cannot change
     * afterwards.
     */
    private final IBlobStorageService m_delegate;

    public BlobStorageServiceDelegate(IBlobStorageService delegate) {
        m_delegate = delegate;
    }

    /**
     * Returns the wrapped service itself rather than this wrapper, so callers can reach its
     * concrete type.
     */
    public IBlobStorageService getDelegate() {
        return m_delegate;
    }

    @Override
    public BlobStorageResultInfo put(String key, InputStream inputStream) {
        return m_delegate.put(key, inputStream);
    }

    @Override
    public BlobStorageResultInfo put(String key, File file) {
        return m_delegate.put(key, file);
    }

    @Override
    public ListenableFuture<BlobStorageResultInfo> putAsync(String key, InputStream inputStream) {
        return m_delegate.putAsync(key, inputStream);
    }

    @Override
    public ListenableFuture<BlobStorageResultInfo> putAsync(String key, File file) {
        return m_delegate.putAsync(key, file);
    }

    @Override
    public BlobStorageResultInfo get(String key, OutputStream outputStream) {
        return m_delegate.get(key, outputStream);
    }

    @Override
    public ListenableFuture<BlobStorageResultInfo> getAsync(String key, OutputStream outputStream) {
        return m_delegate.getAsync(key, outputStream);
    }

    @Override
    public BlobStorageResultInfo delete(String key) {
        return m_delegate.delete(key);
    }

    @Override
    public ListenableFuture<BlobStorageResultInfo> deleteAsync(String key) {
        return m_delegate.deleteAsync(key);
    }

    @Override
    public BlobStorageResultInfo exists(String key) {
        return m_delegate.exists(key);
    }

    @Override
    public void shutdown() {
        // Shutdown is passed on as well, so the wrapped service's resources are released through
        // this wrapper.
        m_delegate.shutdown();
    }
}
