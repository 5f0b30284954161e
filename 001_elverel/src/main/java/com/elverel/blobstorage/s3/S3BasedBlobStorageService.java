package com.elverel.blobstorage.s3;

import com.google.common.base.Stopwatch;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elverel.blobstorage.BlobStorageResultInfo;
import com.elverel.blobstorage.IBlobStorageService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blob storage backed by an S3 client. The synchronous methods wait on their async counterparts
 * for at most the configured operation timeout. When multipart is enabled, transfers larger than
 * one piece go through the client's multipart paths.
 */
public class S3BasedBlobStorageService implements IBlobStorageService {

    private static final long BYTES_IN_MB = 1024 * 1024;
    private static final Logger LOGGER = LoggerFactory.getLogger(S3BasedBlobStorageService.class);

    private final S3Client m_client;
    private final S3BlobStorageServiceConfig m_config;
    private final ListeningExecutorService m_threadPool;

    public S3BasedBlobStorageService(S3Client client, S3BlobStorageServiceConfig config) {
        // Single-piece async work runs on the client's own thread pool.
        this(client, config, client.getThreadPool());
    }

    /**
     * Create the blob storage service backed by the given S3 client, using
     * the given thread pool for asynchronous operations.
     * 
     * @param client
     *            client used to access S3
     * @param config
     *            configuration for the blob storage service
     * @param threadPool
     *            thread pool for asynchronous operations
     */
    public S3BasedBlobStorageService(S3Client client, S3BlobStorageServiceConfig config, ExecutorService threadPool) {
        m_client = client;
        m_config = config;
        // The decorator makes submit() return ListenableFuture, which the async methods hand back.
        m_threadPool = MoreExecutors.listeningDecorator(threadPool);
    }

    /**
     * Utilizes the IBlobStorage putAsync and blocks on the returned Future to
     * provide a fully synchronous call.
     * 
     * @return On success <code>BlobStorageResultInfo</code> of success status
     *         will be returned. On failure <code>BlobStorageResultInfo</code>
     *         with failure status will be returned.
     */
    @Override
    public BlobStorageResultInfo put(String key, InputStream inputStream) {
        // Failures, timeouts and interruptions come back as a FAILED result rather than being
        // thrown.
        ListenableFuture<BlobStorageResultInfo> resultFuture = putAsync(key, inputStream);
        return getBlobStorageResultInfoFromFuture(resultFuture);
    }

    /**
     * Utilizes the IBlobStorage putAsync and blocks on the returned Future to
     * provide a fully synchronous call.
     * 
     * @return On success <code>BlobStorageResultInfo</code> of success status
     *         will be returned. On failure <code>BlobStorageResultInfo</code>
     *         with failure status will be returned.
     */
    @Override
    public BlobStorageResultInfo put(String key, File file) {
        ListenableFuture<BlobStorageResultInfo> resultFuture = putAsync(key, file);
        return getBlobStorageResultInfoFromFuture(resultFuture);
    }

    /**
     * Asynchronously put the contents of the given input stream in the file
     * addressed by <code>key</code>.
     * 
     * @param inputStream
     *            The stream from which to read the data to copy
     * @return <code>ListenableFuture</code> which holds
     *         <code>BlobStorageResultInfo</code> which captures the status of
     *         the operation.
     */
    @Override
    public ListenableFuture<BlobStorageResultInfo> putAsync(String key, InputStream inputStream) {
        // A null file selects the stream branch in putAsyncInternal.
        return putAsyncInternal(key, null, inputStream);
    }

    /**
     * Asynchronously put the contents of the given File in the file addressed
     * by <code>key</code>. Files larger than the maximum piece size are
     * uploaded in parts when multipart upload is enabled.
     * 
     * @param file
     *            The file to put in blob storage
     * @return <code>ListenableFuture</code> which holds
     *         <code>BlobStorageResultInfo</code> which captures the status of
     *         the operation.
     */
    @SuppressWarnings("resource")
    @Override
    public ListenableFuture<BlobStorageResultInfo> putAsync(String key, File file) {
        // An int MB count times a long gives a long product, so large settings do not overflow.
        // For example, 16 MB gives 16,777,216 bytes.
        long partSize = m_config.getMaxPieceSizeInMB() * BYTES_IN_MB;

        // Only a file strictly larger than one piece goes multipart; a file of exactly one piece
        // size is uploaded whole. The multipart future comes from the client, not from
        // m_threadPool.
        if (m_config.isMultipartUploadDownloadEnabled() && file.length() > partSize) {
            return m_client.uploadInParts(key, file);
        } else {
            return putAsyncInternal(key, file, null);
        }
    }

    /**
     * Downloads the contents in blob storage indexed by <code>key</code> and
     * writes it to <code>outputStream</code> synchronously. This call is
     * synchronous so will block until either the <code>outputStream</code> has
     * been completely written to or an error from the storage service.
     * 
     * @param key
     *            The name of the blob entry to retrieve.
     * @param outputStream
     *            The output stream to which data needs to be written.
     * @return The <code>BlobStorageResultInfo</code> which captures the status
     *         of the operation.
     */
    public BlobStorageResultInfo get(String key, OutputStream outputStream) {
        ListenableFuture<BlobStorageResultInfo> resultFuture = getAsync(key, outputStream);
        return getBlobStorageResultInfoFromFuture(resultFuture);
    }

    /**
     * Downloads the contents in blob storage indexed by <code>key</code> and
     * writes it to <code>outputStream</code> asynchronously.
     * 
     * @param key
     *            The name of the blob entry to retrieve.
     * @param outputStream
     *            The stream to copy the contents to
     * @return <code>ListenableFuture</code> which holds
     *         <code>BlobStorageResultInfo</code> which captures the status of
     *         the operation.
     */
    @SuppressWarnings("resource")
    @Override
    public ListenableFuture<BlobStorageResultInfo> getAsync(String key, OutputStream outputStream) {
        Stopwatch timer = Stopwatch.createStarted();
        BlobStorageResultInfo resultInfo = new BlobStorageResultInfo();
        // The size lookup runs on the calling thread and also acts as an existence check. If it
        // does not succeed, no download is attempted, and an already-completed future carries the
        // failure and the time spent so far.
        long objectSize = m_client.getObjectSizeInBytes(key, resultInfo);
        if (resultInfo.getStatus() != BlobStorageResultInfo.Status.SUCCEEDED) {
            timer.stop();
            resultInfo.setDuration(timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            return Futures.<BlobStorageResultInfo> immediateFuture(resultInfo);
        }

        long partSize = m_config.getMaxPieceSizeInMB() * BYTES_IN_MB;

        // Same threshold as for uploads: multipart is used only for objects strictly larger than
        // one piece.
        if (m_config.isMultipartUploadDownloadEnabled() && objectSize > partSize) {
            return m_client.downloadInParts(key, outputStream, objectSize);
        } else {
            return m_threadPool.submit(new Callable<BlobStorageResultInfo>() {
                @Override
                public BlobStorageResultInfo call() {
                    return m_client.downloadAsWhole(key, outputStream);
                }
            });
        }
    }

    /**
     * Deletes the entry <code>key</code> in the blob storage synchronously.
     * This is a synchronous call so will block until the delete results in
     * either a success or failure result.
     * 
     * @param key
     *            The name of the blob entry to remove.
     * @return The <code>BlobStorageResultInfo</code> that captures the status
     *         of the operation.
     */
    public BlobStorageResultInfo delete(String key) {
        ListenableFuture<BlobStorageResultInfo> resultFuture = deleteAsync(key);
        return getBlobStorageResultInfoFromFuture(resultFuture);
    }

    /**
     * Deletes the entry <code>key</code> in the blob storage asynchronously.
     * 
     * @param key
     *            The name of the blob entry to remove.
     * @return The <code>BlobStorageResultInfo</code> future which will hold the
     *         <code>BlobStorageResultInfo</code> that captures the status of
     *         the operation.
     */
    @Override
    public ListenableFuture<BlobStorageResultInfo> deleteAsync(final String key) {
        return m_threadPool.submit(new Callable<BlobStorageResultInfo>() {
            @Override
            public BlobStorageResultInfo call() {
                return m_client.delete(key);
            }
        });
    }

    /**
     * <code>exists</code> Checks if the given <code>key</code>
     * exists in the blob store.
     * 
     * @param key
     *            The file name in the blob storage to check for existence
     * @return <code>BlobStorageResultInfo</code> which captures the status of
     *         the operation and its duration.
     */

    public BlobStorageResultInfo exists(String key) {
        // Track timer
        Stopwatch timer = Stopwatch.createStarted();
        BlobStorageResultInfo blobStorageResultInfo = new BlobStorageResultInfo();

        // The returned size is ignored. Only the status written into blobStorageResultInfo
        // matters. This call does not use the thread pool or the operation timeout.
        m_client.getObjectSizeInBytes(key, blobStorageResultInfo);

        timer.stop();

        blobStorageResultInfo.setDuration(timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);

        return blobStorageResultInfo;
    }

    /**
     * Shut down the backing client to clean up resources.
     */
    public void shutdown() {
        // The thread pool passed to the constructor is not shut down here.
        m_client.shutdown();
    }

    /**
     * Gets the BlobStorageResultInfo from completed BlobStorageResultInfo
     * future. If a timeout or exception occurs the Future BlobStorageResultInfo
     * duration and status will be set accordingly.
     * 
     * @return The actual <code>BlobStorageResultInfo</code> from
     *         <code>blobStorageResultListenableFuture</code>. If timeout or
     *         exception occurs it sets the status and reason in the
     *         BlobStorageResultInfo and returns.
     */
    private BlobStorageResultInfo getBlobStorageResultInfoFromFuture(ListenableFuture<BlobStorageResultInfo> blobStorageResultListenableFuture) {
        // The timer measures only the wait inside this method, not the time since the task was
        // submitted.
        Stopwatch timer = Stopwatch.createStarted();
        boolean caughtException = false;
        BlobStorageResultInfo result;

        try {
            // The timeout is taken in whole seconds, so milliseconds are truncated. For example,
            // 90,500 ms becomes 90 s, and anything under 1,000 ms becomes 0 s, which succeeds only
            // if the future is already done.
            result = blobStorageResultListenableFuture.get(m_config.getOperationTimeout(TimeUnit.SECONDS), TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException exp) {
            LOGGER.error("Exception while trying to get result from asynchronous call.", exp);
            result = new BlobStorageResultInfo();
            result.setStatus(BlobStorageResultInfo.Status.FAILED);
            result.setReason(BlobStorageResultInfo.Reason.EXCEPTION);
            result.setCause(exp);
            caughtException = true;
        } catch (TimeoutException te) {
            LOGGER.error("Operation timed out.", te);
            blobStorageResultListenableFuture.cancel(true);
            result = new BlobStorageResultInfo();
            result.setStatus(BlobStorageResultInfo.Status.FAILED);
            result.setReason(BlobStorageResultInfo.Reason.TIMED_OUT);
            caughtException = true;
        }

        timer.stop();

        long durationNS = timer.elapsed(TimeUnit.NANOSECONDS);
        if (!caughtException) {
            // This logs the duration reported by the async operation before the next line
            // overwrites it.
            LOGGER.debug(String.format("Reported duration of async operation = %d ms while computed = %d ms",   
            			result.getDuration(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS.convert(durationNS, TimeUnit.NANOSECONDS)));
        }
        // This always replaces any duration set by the async operation with the measured wait
        // time.
        result.setDuration(durationNS, TimeUnit.NANOSECONDS);
        return result;
    }

    /**
     * Exactly one of file and inputStream is expected to be non-null. A null inputStream selects
     * the file upload.
     */
    private ListenableFuture<BlobStorageResultInfo> putAsyncInternal(final String key, final File file, final InputStream inputStream) {

        return m_threadPool.submit(new Callable<BlobStorageResultInfo>() {
            @Override
            public BlobStorageResultInfo call() {
                if (inputStream == null) {
                    return m_client.uploadAsWhole(key, file);
                } else {
                    return m_client.uploadAsWhole(key, inputStream);
                }
            }
        });
    }
}
