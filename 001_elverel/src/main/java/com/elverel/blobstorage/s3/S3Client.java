/*
 * Wraps one AmazonS3 client and one configured bucket to delete objects, read their size, and
 * upload or download them either in a single request or in fixed-size parts. Every public
 * operation reports its outcome through a BlobStorageResultInfo instead of throwing. SDK and I/O
 * exceptions become FAILED results through the three handle*Exception helpers, and a missing key
 * maps to NOT_FOUND. Multipart transfers submit one callable per part to the shared listening
 * thread pool, join the part futures with Futures.allAsList, and finish in a completer function
 * that closes the FileSplitter or StreamsCombiner and makes the final S3 call. Whole transfers
 * block the caller, while multipart transfers return a future at once. The same pool serves every
 * multipart call and the download cleanup tasks, so shutdown affects in-flight part work for all
 * callers.
 */
package com.elverel.blobstorage.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elverel.blobstorage.BlobStorageResultInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * S3Client is thread safe, its methods can be safely invoked by multiple threads.
 */
public class S3Client {
    /**
     * Error code S3 returns for an absent key; it is matched alongside HTTP 404 so that either
     * signal yields NOT_FOUND.
     */
    private final static String KEY_MISSING_IN_AMAZON_S3_ERROR_CODE = "NoSuchKey";
    /**
     * Equals 1,048,576. Because it is a long, the piece-size product is computed in long
     * arithmetic: 8 MB gives 8 × 1,048,576 = 8,388,608 bytes, and large piece sizes cannot
     * overflow an int.
     */
    private final static long BYTES_IN_MB = 1024 * 1024;
    /**
     * Directory under the configured data dir that holds one staging directory per multipart
     * download.
     */
    private final static String STREAMS_COMBINER_SUBDIR = "Downloads";

    private final static Logger LOGGER = LoggerFactory.getLogger(S3Client.class);
    /**
     * Shared by the calling threads and by all pool tasks; every S3 call in this class goes
     * through it.
     */
    private final AmazonS3 m_amazonS3Client;
    private final S3BlobStorageServiceConfig m_config;
    /**
     * Listening wrapper around the pool, so submit returns ListenableFuture values that
     * Futures.allAsList and Futures.transform can chain.
     */
    private final ListeningExecutorService m_threadPool;

    /**
     * Builds the SDK client from the config's credentials and endpoint, plus a fixed pool sized by
     * the config's maximum thread count for multipart work.
     */
    public S3Client(S3BlobStorageServiceConfig config) {
        this(config, createAmazonS3Client(config), Executors.newFixedThreadPool(config.getMaxNumThreadForMultipartOperations()));
    }

    /**
     * Takes a ready client and executor. The executor is decorated rather than replaced, so
     * shutdown here also shuts down the executor that was passed in.
     */
    public S3Client(S3BlobStorageServiceConfig config, AmazonS3 amazonS3Client, ExecutorService threadPool) {
        m_amazonS3Client = amazonS3Client;
        m_config = config;
        m_threadPool = MoreExecutors.listeningDecorator(threadPool);
    }

    /**
     * Returns the decorated pool; tasks submitted through it compete with part uploads and
     * downloads for the same threads.
     */
    public ExecutorService getThreadPool() {
        return m_threadPool;
    }

    /**
     * Deletes given key-value pair from the blob storage.
     */
    public BlobStorageResultInfo delete(String key) {
        // The stopwatch spans the call and its error handling, so a duration is set on success and
        // on failure alike.
        Stopwatch timer = Stopwatch.createStarted();
        BlobStorageResultInfo resultInfo = new BlobStorageResultInfo();

        try {
           // Any SDK failure skips the SUCCEEDED line, and the handlers then always set FAILED.
           m_amazonS3Client.deleteObject(m_config.getBucketName(), key);
           resultInfo.setStatus(BlobStorageResultInfo.Status.SUCCEEDED);
        } catch (AmazonServiceException ase) {
            handleAmazonServiceException(ase, resultInfo, "delete", key);
        } catch (AmazonClientException ace) {
            handleAmazonClientException(ace, resultInfo, "delete", key);
        }
        timer.stop();
        resultInfo.setDuration(timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        return resultInfo;
    }

    /**
     * Uploads the file as a whole.
     * This is a blocking call, method will wait until the Amazon S3 server accepts the request to upload the file.
     * @param key Key of the object to be uploaded to the storage service.
     * @param file Wrapped file content. Its file name doesn't have to match the key name.
     * @return Result info of the upload.
     */
    public BlobStorageResultInfo uploadAsWhole(String key, File file) {
        // Wraps the file in a request for the configured bucket and shares timing and error
        // mapping with the stream overload.
        PutObjectRequest putObjectRequest = new PutObjectRequest(m_config.getBucketName(), key, file);
        return uploadAsWholeInternal(putObjectRequest);
    }


    /**
     * Uploads a stream as a whole. This is a blocking call.
     * @param key Key of the object to be uploaded to the storage service.
     * @param inputStream Input stream for the file to be uploaded.
     * @return Result info of the upload.
     */
    public BlobStorageResultInfo uploadAsWhole(String key, InputStream inputStream) {
        // Metadata is null, so the request carries no content length or content type for the
        // stream.
        PutObjectRequest putObjectRequest = new PutObjectRequest(m_config.getBucketName(), key, inputStream, null);
        return uploadAsWholeInternal(putObjectRequest);
    }

    /**
     * Uploads the file in parts. Parts are uploaded asynchronously.
     * @param key Key of the object to be uploaded to the storage service.
     * @param file    Wrapped file content. Its file name doesn't have to match the key name.
     * @return A future holding the result info of the upload.
     *         Caller can use Futures#addCallback util to be notified when the future is done.
     */
    public ListenableFuture<BlobStorageResultInfo> uploadInParts(final String key, File file) {
        // The stopwatch is handed to the completer, so the reported duration covers initiation,
        // every part and the completion call.
        final Stopwatch timer = Stopwatch.createStarted();
        BlobStorageResultInfo resultInfo = new BlobStorageResultInfo();

        // Initiate multipart upload request.
        InitiateMultipartUploadRequest initRequest
                = new InitiateMultipartUploadRequest(m_config.getBucketName(), key);

        // Stays null when initiation fails, which is the signal checked below.
        String s3MultipartUploadID = null;
        try {
            InitiateMultipartUploadResult initResponse =
                    m_amazonS3Client.initiateMultipartUpload(initRequest);
            s3MultipartUploadID = initResponse.getUploadId();
        } catch (AmazonServiceException ase) {
            handleAmazonServiceException(ase, resultInfo, "initiateMultipartUpload", key);
        } catch (AmazonClientException ace) {
            handleAmazonClientException(ace, resultInfo, "initiateMultipartUpload", key);
        }

        // Initiation failed: no parts are sent, and the already filled FAILED result is returned
        // as a completed future.
        if (s3MultipartUploadID == null) {
            timer.stop();
            resultInfo.setDuration(timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            return Futures.immediateFuture(resultInfo);
        }

        // Piece size in bytes. For example, a configured 16 MB gives 16 × 1,048,576 = 16,777,216
        // bytes per part; the splitter built from it supplies the part count and each part's size.
        long partSize = m_config.getMaxPieceSizeInMB() * BYTES_IN_MB;
        List<ListenableFuture<PartETag>> partETagFutures = new ArrayList<>();
        // One splitter is shared by all part tasks and is closed only by the completer, after
        // every part has finished.
        FileSplitter fileSplitter = new FileSplitter(file, partSize);
        // Part indices are 0-based here; PartUploader converts them to S3's 1-based part numbers.
        for (int partNumber = 0; partNumber < fileSplitter.getPartsCount(); ++partNumber) {
            ListenableFuture<PartETag> partETagFuture = m_threadPool.submit(
                    new PartUploader(key, s3MultipartUploadID, partNumber, fileSplitter));
            partETagFutures.add(partETagFuture);
        }

        // allAsList keeps input order, so the PartETag list lines up with part numbers. Handled
        // part failures arrive as null entries, not as failed futures.
        ListenableFuture<List<PartETag>> combinedFuture = Futures.allAsList(partETagFutures);
        // directExecutor runs the completer on whichever thread finishes the last part, or on this
        // thread if all parts are already done.
        return Futures.transform(combinedFuture,
                new MultipartUploadRequestCompleter(key, s3MultipartUploadID, fileSplitter, timer), MoreExecutors.directExecutor());
    }


    /**
     * Returns the size (in bytes) of the object with the given key
     * @param key Key of the object in S3
     * @param resultInfo If object does not exist or there is an error resultInfo is updated with the error reason
     * @return The size (in bytes) of the object. 0 is returned on error with the reason being updated in resultInfo
     */
    public long getObjectSizeInBytes(String key, BlobStorageResultInfo resultInfo) {
        // 0 is both the error value and a valid size for an empty object, so callers must read
        // resultInfo's status to tell the two apart.
        long size = 0;
        try {
            // Only metadata is fetched; the object body is not transferred.
            ObjectMetadata objectMetadata = m_amazonS3Client.getObjectMetadata(m_config.getBucketName(), key);
            size = objectMetadata.getContentLength();
            // The caller-supplied resultInfo is updated in place, and no duration is set on it.
            resultInfo.setStatus(BlobStorageResultInfo.Status.SUCCEEDED);
        } catch (AmazonServiceException ase) {
            handleAmazonServiceException(ase, resultInfo, "getObjectMetadata", key);
        } catch (AmazonClientException ace) {
            handleAmazonClientException(ace, resultInfo, "getObjectMetadata", key);
        }
        return size;
    }

    /**
     * Reads s3 object with the given key to the outputStream. It returns when the object is fully read or an error
     * has made further reading impossible. This is a blocking call.
     * @param key - Key of the target S3 object.
     * @param outputStream - Output stream where bytes of s3 object will be written into.
     * @return - Reference to the @{#link BlobStorageResultInfo} object which is filled with info about result of this call.
     */
    public BlobStorageResultInfo downloadAsWhole(String key, OutputStream outputStream) {
        // The duration includes streaming the whole body into outputStream, because the copy
        // happens inside executeGetObjectRequest.
        Stopwatch timer = Stopwatch.createStarted();
        GetObjectRequest getObjectRequest = new GetObjectRequest(m_config.getBucketName(), key);
        // outputStream is written to but never closed here; the caller owns it.
        BlobStorageResultInfo resultInfo = executeGetObjectRequest(getObjectRequest, outputStream);
        timer.stop();
        resultInfo.setDuration(timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        return resultInfo;
    }

    /**
     * Reads s3 object with the given key to the outputStream. It downloads given s3 object concurrently in
     * multiple chunks and streams those chunks to the outputStream. Chunks are streamed to the outputStream in the
     * right order.
     * @param key - Key of the target S3 object.
     * @param outputStream - Output stream where bytes of s3 object will be written into.
     * @param objectSize - Size of the object.
     * @return - A future holding the @{#link BlobStorageResultInfo} object which is filled with info about result of this call.
     */
    public ListenableFuture<BlobStorageResultInfo> downloadInParts(String key, OutputStream outputStream, Long objectSize) {
        // Shared with the completer, so the final duration spans staging setup, all parts and
        // combining.
        final Stopwatch timer = Stopwatch.createStarted();
        final StreamsCombiner streamsCombiner;
        // Same byte size as for uploads. It is passed to the combiner, which derives part offsets
        // and sizes from it and objectSize.
        long partSize = m_config.getMaxPieceSizeInMB() * BYTES_IN_MB;
        try {
            // Set up a staging directory for downloads. Use a random suffix to avoid multiple
            // downloads for the same key stepping over each other.
            streamsCombiner = new StreamsCombiner(
                    Paths.get(m_config.getDataDir(), STREAMS_COMBINER_SUBDIR, getRandomSuffixForCombinerDataDirectory(key)),
                    outputStream, objectSize, partSize);
        } catch (IOException ioe) {
            // Staging setup failed: no part is requested, and a completed future with the FAILED
            // result is returned.
            BlobStorageResultInfo resultInfo = new BlobStorageResultInfo();
            handleIOException(ioe, resultInfo, "createStreamsCombiner", key);
            timer.stop();
            resultInfo.setDuration(timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            return Futures.immediateFuture(resultInfo);
        }
        List<ListenableFuture<BlobStorageResultInfo>> partResultInfos = new ArrayList<>();
        // One PartDownloader per part. Parts may finish in any order, and ordering into
        // outputStream is left to the combiner.
        for (int partNumber = 0; partNumber < streamsCombiner.getPartsCount(); ++partNumber) {
            ListenableFuture<BlobStorageResultInfo> partResultInfo =
                    m_threadPool.submit(new PartDownloader(key, partNumber, streamsCombiner));
            partResultInfos.add(partResultInfo);
        }
        // PartDownloader returns a result instead of throwing for handled errors, so each entry is
        // a status the completer can check.
        ListenableFuture<List<BlobStorageResultInfo>> combinedFuture = Futures.allAsList(partResultInfos);
        // The completer runs on the thread that finishes the last part; it combines the parts and
        // then schedules cleanup.
        return Futures.transform(combinedFuture,
                new MultipartDownloadRequestCompleter(key, streamsCombiner, timer), MoreExecutors.directExecutor());
    }

    /**
     * Stops in two phases: first it lets queued and running tasks finish, then it interrupts them.
     * Each wait uses the configured timeout, so this call can block for up to twice that long.
     */
    public void shutdown() {
        m_threadPool.shutdown();
        try {
            if (!m_threadPool.awaitTermination(m_config.getShutdownAwaitTimeout(TimeUnit.SECONDS), TimeUnit.SECONDS)) {
                // Queued tasks are dropped and running ones are interrupted.
                m_threadPool.shutdownNow();
                if (!m_threadPool.awaitTermination(m_config.getShutdownAwaitTimeout(TimeUnit.SECONDS), TimeUnit.SECONDS)) {
                    LOGGER.error("Thread Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            // Interrupted while waiting: the pool is forced to stop and the interrupt flag is
            // restored, so the caller still sees the interruption.
            LOGGER.error("Caught exception which terminating thread pool.", ie);
            m_threadPool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Uses a static access and secret key pair from the config. The protocol follows the HTTPS
     * flag, and the connection cap limits concurrent HTTP requests across all part threads.
     */
    private static AmazonS3 createAmazonS3Client(S3BlobStorageServiceConfig config) {
        AWSCredentials awsCredentials = new BasicAWSCredentials(config.getAccessKey(), config.getSecretKey());
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setProtocol(config.isUseHttpsEnabled() ? Protocol.HTTPS : Protocol.HTTP);
        clientConfig.setMaxConnections(config.getMaxNumHttpConnections());

        AmazonS3 client =  new AmazonS3Client(awsCredentials, clientConfig);
        // Sends requests to the configured endpoint instead of the SDK default.
        client.setEndpoint(config.getS3EndPoint());
        return client;
    }

    private void handleAmazonServiceException(AmazonServiceException amazonServiceException,
                                              BlobStorageResultInfo blobStorageResultInfo,
                                              String operationType,
                                              String key) {
        // Status is FAILED in every branch; only the reason and cause differ.
        blobStorageResultInfo.setStatus(BlobStorageResultInfo.Status.FAILED);
        // The call was transmitted successfully, but Amazon backend could not process it
        boolean isNotFoundError =
                amazonServiceException.getStatusCode() == 404 ||
                        (amazonServiceException.getErrorCode() != null &&
                                amazonServiceException.getErrorCode().equals(KEY_MISSING_IN_AMAZON_S3_ERROR_CODE));
        // A 404 or the NoSuchKey code counts as not found. That case is neither logged nor given a
        // cause, so callers see only Reason.NOT_FOUND.
        if (isNotFoundError) {
            blobStorageResultInfo.setReason(BlobStorageResultInfo.Reason.NOT_FOUND);
        } else {
            // Other service errors are logged with the status code, error code and request ID,
            // which identify the failed request on the S3 side.
            LOGGER.error(String.format("Caught AmazonServiceException while trying to %s with " +
                            "key \"%s\". Http Status Code: %d AWS Error Code: %s Request ID: %s",
                    operationType, key,
                    amazonServiceException.getStatusCode(),
                    amazonServiceException.getErrorCode(),
                    amazonServiceException.getRequestId()),
                    amazonServiceException);
            blobStorageResultInfo.setReason(BlobStorageResultInfo.Reason.EXCEPTION);
            blobStorageResultInfo.setCause(amazonServiceException);
        }
    }

    private void handleAmazonClientException(AmazonClientException amazonClientException,
                                             BlobStorageResultInfo blobStorageResultInfo,
                                             String operationType,
                                             String key) {
        // The call was not transmitted successfully, or response was unexpected
        LOGGER.error(String.format("Caught AmazonClientException while trying to %s with " +
                "key \"%s\"", operationType, key), amazonClientException);
        // Client errors have no not-found case: they are always logged and reported as EXCEPTION
        // with the cause attached.
        blobStorageResultInfo.setStatus(BlobStorageResultInfo.Status.FAILED);
        blobStorageResultInfo.setReason(BlobStorageResultInfo.Reason.EXCEPTION);
        blobStorageResultInfo.setCause(amazonClientException);
    }

    private void handleIOException(IOException ioException,
                                   BlobStorageResultInfo blobStorageResultInfo,
                                   String operationType,
                                   String key) {
        // Same shape as the client-error handler; it is used for local stream, file and staging
        // failures.
        LOGGER.error(String.format("Caught IOException while trying to %s with " +
                "key \"%s\".", operationType, key), ioException);
        blobStorageResultInfo.setStatus(BlobStorageResultInfo.Status.FAILED);
        blobStorageResultInfo.setReason(BlobStorageResultInfo.Reason.EXCEPTION);
        blobStorageResultInfo.setCause(ioException);
    }

    private BlobStorageResultInfo executeGetObjectRequest(
            GetObjectRequest getObjectRequest, OutputStream outputStream) {
        // A fresh result is built per request, so concurrent part downloads never share one.
        BlobStorageResultInfo resultInfo = new BlobStorageResultInfo();
        S3Object s3Object = null;
        try {
            // getObjectRequest may carry a byte range, in which case only that range is copied.
            s3Object = m_amazonS3Client.getObject(getObjectRequest);
            // Copies until the content stream ends. A failure mid-copy leaves the bytes copied so
            // far already written to outputStream.
            ByteStreams.copy(s3Object.getObjectContent(), outputStream);
            resultInfo.setStatus(BlobStorageResultInfo.Status.SUCCEEDED);
        } catch (AmazonServiceException ase) {
            handleAmazonServiceException(ase, resultInfo, "getObject", getObjectRequest.getKey());
        } catch (AmazonClientException ace) {
            handleAmazonClientException(ace, resultInfo, "getObject", getObjectRequest.getKey());
        } catch (IOException ioe) {
            handleIOException(ioe, resultInfo, "getObject", getObjectRequest.getKey());
        } finally {
            // Closing the S3Object releases its content stream. s3Object is null when getObject
            // itself threw.
            if (s3Object != null) {
                try {
                    s3Object.close();
                } catch (IOException ioe) {
                    // A close failure is only logged and does not change the returned status.
                    LOGGER.error("Exception while trying to close the S3Object stream", ioe);
                }
            }
        }
        return resultInfo;
    }

    private BlobStorageResultInfo uploadAsWholeInternal(PutObjectRequest putObjectRequest){
        // Shared by both uploadAsWhole overloads; it blocks until putObject returns.
        Stopwatch timer = Stopwatch.createStarted();
        BlobStorageResultInfo resultInfo = new BlobStorageResultInfo();
        try {
            m_amazonS3Client.putObject(putObjectRequest);
            resultInfo.setStatus(BlobStorageResultInfo.Status.SUCCEEDED);
        } catch (AmazonServiceException ase) {
            handleAmazonServiceException(ase, resultInfo, "putObject", putObjectRequest.getKey());
        } catch (AmazonClientException ace) {
            handleAmazonClientException(ace, resultInfo, "putObject", putObjectRequest.getKey());
        }
        timer.stop();
        resultInfo.setDuration(timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
        return resultInfo;
    }

    /**
     * Uploads one part on a pool thread and returns its PartETag, or null on any handled failure;
     * that null is how the completer learns the part failed.
     */
    private class PartUploader implements Callable<PartETag> {
        private final String m_key;
        private final String m_multipartUploadId;
        private final int m_partNumber;
        private final FileSplitter m_fileSplitter;
        public PartUploader(
                String key, String multipartUploadId, int partNumber, FileSplitter fileSplitter) {
            m_key = key;
            m_multipartUploadId = multipartUploadId;
            m_partNumber = partNumber;
            m_fileSplitter = fileSplitter;
        }

        public PartETag call() {
            UploadPartRequest uploadPartRequest = new UploadPartRequest();
            uploadPartRequest.setBucketName(m_config.getBucketName());
            uploadPartRequest.setKey(m_key);
            uploadPartRequest.setUploadId(m_multipartUploadId);
            try {
                // The part's stream comes from the shared splitter. If it cannot be opened, the
                // error is logged and null is returned without contacting S3.
                uploadPartRequest.setInputStream(m_fileSplitter.getPartStream(m_partNumber));
            } catch (IOException ioe) {
                // The result object here is discarded; only the log records the failure.
                handleIOException(ioe, new BlobStorageResultInfo(), "uploadPart_" + m_partNumber, m_key);
                return null;
            }
            // S3 part numbers start at 1, so index 0 becomes part 1 and index 2 becomes part 3.
            uploadPartRequest.setPartNumber(m_partNumber + 1);
            // The size comes from the splitter, so each part is declared with the length the
            // splitter gives for its index.
            uploadPartRequest.setPartSize(m_fileSplitter.getPartSize(m_partNumber));
            PartETag partETag = null;
            try {
                UploadPartResult uploadPartResult = m_amazonS3Client.uploadPart(uploadPartRequest);
                partETag = uploadPartResult.getPartETag();
            } catch (AmazonServiceException ase) {
                handleAmazonServiceException(
                        ase, new BlobStorageResultInfo(), "uploadPart_" + m_partNumber, m_key);
            } catch(AmazonClientException ace){
                handleAmazonClientException(
                        ace, new BlobStorageResultInfo(), "uploadPart_" + m_partNumber, m_key);}
            // Null when uploadPart threw a service or client exception.
            return partETag;
        }
    }

    /**
     * Runs once all part futures have finished. It releases the splitter, then either completes
     * the multipart upload or aborts it.
     */
    private class MultipartUploadRequestCompleter
            implements Function<List<PartETag>, BlobStorageResultInfo> {
        private final String m_key;
        private final String m_multipartUploadId;
        private final FileSplitter m_fileSplitter;
        private final Stopwatch m_timer;

        public MultipartUploadRequestCompleter(
                String key, String multipartUploadId, FileSplitter fileSplitter, Stopwatch timer) {
            m_key = key;
            m_multipartUploadId = multipartUploadId;
            m_fileSplitter = fileSplitter;
            m_timer = timer;
        }

        public BlobStorageResultInfo apply(List<PartETag> partETags) {
            try {
                // Closed before the results are checked, so the splitter is released on the
                // success and failure paths alike.
                m_fileSplitter.close();
            } catch (IOException ioe) {
                handleIOException(ioe, new BlobStorageResultInfo(), "cleanupStreamSplitter", m_key);
            }
            BlobStorageResultInfo resultInfo = new BlobStorageResultInfo();
            // A single null tag means at least one part failed.
            if (Iterables.any(partETags, new Predicate<PartETag>() {
                public boolean apply(PartETag partETag) {
                    return partETag == null;
                }
            })){
                // Some of the parts could not be uploaded. There is no point in
                // assembling the file in S3, return failure.
                abortUpload();
                // Aborting first discards the parts that did upload under this upload ID; the
                // result then carries PARTIAL_FAILURE.
                resultInfo.setStatus(BlobStorageResultInfo.Status.FAILED);
                resultInfo.setReason(BlobStorageResultInfo.Reason.PARTIAL_FAILURE);
                resultInfo.setDuration(m_timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
                return resultInfo;
            }
            // The tags are copied into the request in submission order, which matches ascending
            // part numbers as S3 requires.
            CompleteMultipartUploadRequest completeMultipartUploadRequest =
                    new CompleteMultipartUploadRequest(m_config.getBucketName(),
                            m_key, m_multipartUploadId, Lists.newArrayList(partETags));
            try {
                m_amazonS3Client.completeMultipartUpload(completeMultipartUploadRequest);
                resultInfo.setStatus(BlobStorageResultInfo.Status.SUCCEEDED);
            } catch (AmazonServiceException ase) {
                handleAmazonServiceException(ase, resultInfo, "completeMultipartUpload", m_key);
                // A failed completion is aborted as well, so the uploaded parts are not left
                // pending, provided the abort succeeds.
                abortUpload();
            } catch (AmazonClientException ace) {
                handleAmazonClientException(ace, resultInfo, "completeMultipartUpload", m_key);
                abortUpload();
            }
            m_timer.stop();
            resultInfo.setDuration(m_timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            return resultInfo;
        }

        /**
         * Abort failures are only logged; they never change the result being returned.
         */
        private void abortUpload() {
            try {
                m_amazonS3Client.abortMultipartUpload(new AbortMultipartUploadRequest(
                        m_config.getBucketName(), m_key, m_multipartUploadId));
            } catch (AmazonServiceException ase) {
                handleAmazonServiceException(ase, new BlobStorageResultInfo(), "abortMultipartUpload", m_key);
            } catch (AmazonClientException ace) {
                handleAmazonClientException(ace, new BlobStorageResultInfo(), "abortMultipartUpload", m_key);
            }
        }
    }

    /**
     * Downloads one byte range of the object into the combiner's stream for that part, then
     * reports the part as done to the combiner.
     */
    private class PartDownloader implements Callable<BlobStorageResultInfo> {
        private final String m_key;
        private final int m_partNumber;
        private final StreamsCombiner m_streamsCombiner;

        public PartDownloader(String key, int partNumber, StreamsCombiner streamsCombiner) {
            m_key = key;
            m_partNumber = partNumber;
            m_streamsCombiner = streamsCombiner;
        }

        @Override
        public BlobStorageResultInfo call() {
            BlobStorageResultInfo resultInfo;
            Stopwatch timer = Stopwatch.createStarted();
            GetObjectRequest getObjectRequest = new GetObjectRequest(m_config.getBucketName(), m_key);
            // HTTP ranges are inclusive at both ends, hence the -1: offset 16,777,216 with size
            // 16,777,216 requests bytes 16,777,216 through 33,554,431.
            getObjectRequest.setRange(m_streamsCombiner.getPartOffset(m_partNumber),
                    m_streamsCombiner.getPartOffset(m_partNumber) + m_streamsCombiner.getPartSize(m_partNumber) - 1);
            try {
                // The part stream is opened inside the try, so a failure to open it becomes a
                // FAILED result rather than an exception that would fail the combined future.
                resultInfo = executeGetObjectRequest(getObjectRequest, m_streamsCombiner.getPartStream(m_partNumber));
            } catch (IOException ioe) {
                resultInfo = new BlobStorageResultInfo();
                handleIOException(ioe, resultInfo, "getObjectWithRange_" + m_partNumber, m_key);
            }
            timer.stop();
            // The duration is recorded before completePartDownload, so it covers only the request
            // and the copy.
            resultInfo.setDuration(timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            try {
                // Called whether or not the download succeeded. If it throws, the part result
                // becomes FAILED even after a good download.
                m_streamsCombiner.completePartDownload(m_partNumber);
            } catch (IOException ioe) {
                handleIOException(ioe, resultInfo, "completePartDownload_" + m_partNumber, m_key);
            }
            return resultInfo;
        }
    }

    /**
     * Runs after every part result is in. It combines the parts, schedules staging cleanup, then
     * sums up the part statuses.
     */
    private class MultipartDownloadRequestCompleter
            implements Function<List<BlobStorageResultInfo>, BlobStorageResultInfo> {
        private final String m_key;
        private final StreamsCombiner m_streamsCombiner;
        private final Stopwatch m_timer;

        public MultipartDownloadRequestCompleter(String key, StreamsCombiner streamsCombiner, Stopwatch timer) {
            m_key = key;
            m_streamsCombiner = streamsCombiner;
            m_timer = timer;
        }

        @Override
        public BlobStorageResultInfo apply(List<BlobStorageResultInfo> partResultInfos) {
            BlobStorageResultInfo resultInfo = new BlobStorageResultInfo();
            try {
                // Runs before the part results are checked, so parts are combined even when some
                // downloads failed. A combine failure schedules the cleanup and returns at once.
                m_streamsCombiner.combineParts();
            } catch (IOException ioe) {
                handleIOException(ioe, resultInfo, "combineParts", m_key);
                scheduleCleanup();
                m_timer.stop();
                resultInfo.setDuration(m_timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
                return resultInfo;
            }
            // Cleanup is queued on the pool rather than run here, so this function, which may run
            // on a part thread, does not wait for the close.
            scheduleCleanup();

            // Any part that did not report SUCCEEDED fails the whole download, even though
            // combineParts has already run.
            if (Iterables.any(partResultInfos, new Predicate<BlobStorageResultInfo>() {
                public boolean apply(BlobStorageResultInfo partResultInfo) {
                    return partResultInfo.getStatus() != BlobStorageResultInfo.Status.SUCCEEDED;
                }
            })){
                // Some of the parts could not be downloaded.
                resultInfo.setStatus(BlobStorageResultInfo.Status.FAILED);
                resultInfo.setReason(BlobStorageResultInfo.Reason.PARTIAL_FAILURE);
                m_timer.stop();
                resultInfo.setDuration(m_timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            } else {
                // On success no reason is set; only the status and duration are filled.
                resultInfo.setStatus(BlobStorageResultInfo.Status.SUCCEEDED);
                m_timer.stop();
                resultInfo.setDuration(m_timer.elapsed(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);
            }

            return resultInfo;
        }

        /**
         * Submits the combiner's close as a pool task; a failure there is only logged.
         */
        private void scheduleCleanup() {
            m_threadPool.submit(new Runnable() {
                public void run() {
                    try {
                        m_streamsCombiner.close();
                    } catch (IOException ioe) {
                        handleIOException(ioe, new BlobStorageResultInfo(), "cleanupStreamsCombiner", m_key);
                    }
                }
            });
        }
    }

    /**
     * The suffix is 32 hex characters, the 36-character UUID string with its four hyphens removed.
     * A key containing '/' adds nested directory levels under Downloads on systems that use '/' as
     * the separator.
     */
    private String getRandomSuffixForCombinerDataDirectory(String key) {
        return key + "_" + UUID.randomUUID().toString().replace("-", "");
    }
}
