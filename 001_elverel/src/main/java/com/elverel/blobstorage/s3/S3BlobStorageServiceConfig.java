/*
 * Reads the S3 blob storage settings once from an application config when constructed and serves
 * them through getters. Required strings (access key, bucket name, data directory, secret key,
 * endpoint) are checked to be non-null and non-empty, and a failed check throws
 * IllegalArgumentException with the key name in its message. Numeric settings that are
 * non-positive, or below a minimum, fall back to built-in defaults. Timeouts are kept in
 * milliseconds and converted to the caller's unit on each read. Every field is final, so an
 * instance never changes after construction.
 */
package com.elverel.blobstorage.s3;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;

import java.util.concurrent.TimeUnit;

public class S3BlobStorageServiceConfig {

    private static final int MIN_PIECE_SIZE_LIMIT_IN_MB = 5;
    private static final int DEFAULT_MAX_NUM_HTTP_CONNECTIONS = 64;
    private static final int DEFAULT_MAX_NUM_THREAD_FOR_MULTIPART_OPS = 16;
    private static final int DEFAULT_MAX_PIECE_SIZE_IN_MB = 16;

    private static final long DEFAULT_OPS_TIMEOUT_IN_MS = 5 * 60 * 1000; // 5
                                                                         // mins
    private static final long DEFAULT_SHUTDOWN_WAIT_TIMEOUT_IN_MS = 10 * 60 * 1000; // 10
                                                                                     // mins

    private final String m_accessKey;
    private final String m_bucketName;
    private final String m_dataDir;
    private final String m_secretKey;
    private final String m_s3EndPoint;
    private final int m_maxNumHttpConnections;
    private final int m_maxNumThreadForMultipartOperations;
    /**
     * S3BasedBlobStorageService multiplies this by 1024 * 1024 to get the byte threshold above
     * which transfers go multipart, if multipart is enabled.
     */
    private final int m_maxPieceSizeInMB;
    /**
     * Both timeouts are held in milliseconds so that the getters can convert them to any TimeUnit
     * on request.
     */
    private final long m_operationTimeoutInMS;
    private final long m_shutdownWaitTimeoutInMS;
    private final boolean m_multipartUploadDownloadEnabled;
    private final boolean m_useHttpsEnabled;

    public S3BlobStorageServiceConfig(IAppConfig app) {
        m_accessKey = app.getString("blobstorage.s3.access_key");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(m_accessKey), "blobstorage.s3.access_key was null or empty");

        String bucketName = app.getString("blobstorage.s3.bucket_name");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(bucketName), "blobstorage.s3.bucket_name was null or empty");
        // The lowercasing runs only after the null/empty check, because calling toLowerCase on a
        // null value would throw NullPointerException instead of the descriptive argument error.
        m_bucketName = bucketName.toLowerCase();

        m_dataDir = app.getString("blobstorage.s3.data_dir");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(m_dataDir), "blobstorage.s3.data_dir was null or empty");

        int maxNumHttpConnectionsConfigValue = app.getInt("blobstorage.s3.max_num_http_connections");
        // Zero or negative is treated as unset and gives 64; any positive value is kept unchanged.
        m_maxNumHttpConnections = (maxNumHttpConnectionsConfigValue <= 0 ? DEFAULT_MAX_NUM_HTTP_CONNECTIONS : maxNumHttpConnectionsConfigValue);

        int maxNumThreadForMultipartOperationsConfigValue = app
                .getInt("blobstorage.s3.max_num_thread_for_multipart_ops");
        m_maxNumThreadForMultipartOperations = maxNumThreadForMultipartOperationsConfigValue <= 0 ? DEFAULT_MAX_NUM_THREAD_FOR_MULTIPART_OPS
                : maxNumThreadForMultipartOperationsConfigValue;

        int maxPieceSizeInMBConfigValue = app.getInt("blobstorage.s3.max_piece_size_in_mb");
        // Values below the 5 MB floor are replaced by the default rather than raised to the floor:
        // a configured 4 becomes 16, while 5 is kept.
        m_maxPieceSizeInMB = maxPieceSizeInMBConfigValue < MIN_PIECE_SIZE_LIMIT_IN_MB ? DEFAULT_MAX_PIECE_SIZE_IN_MB : maxPieceSizeInMBConfigValue;

        m_multipartUploadDownloadEnabled = app.getBool("blobstorage.s3.multipart_upload_download.enable");

        m_secretKey = app.getString("blobstorage.s3.secret_key");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(m_secretKey), "blobstorage.s3.secret_key was null or empty");

        m_s3EndPoint = app.getString("blobstorage.s3.end_point");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(m_s3EndPoint), "blobstorage.s3.end_point was null or empty");

        long operationTimeout = app.getLong("blobstorage.ops_timeout_ms");
        // A non-positive value selects the default of 300000 ms.
        m_operationTimeoutInMS = operationTimeout <= 0 ? DEFAULT_OPS_TIMEOUT_IN_MS : operationTimeout;

        long shutdownTimeout = app.getLong("blobstorage.shutdown_wait_timeout_ms");
        m_shutdownWaitTimeoutInMS = shutdownTimeout <= 0 ? DEFAULT_SHUTDOWN_WAIT_TIMEOUT_IN_MS : shutdownTimeout;

        m_useHttpsEnabled = app.getBool("blobstorage.s3.use_https.enable");
    }

    public String getAccessKey() {
        return m_accessKey;
    }

    public String getBucketName() {
        return m_bucketName;
    }

    public String getDataDir() {
        return m_dataDir;
    }

    public int getMaxNumHttpConnections() {
        return m_maxNumHttpConnections;
    }

    public int getMaxNumThreadForMultipartOperations() {
        return m_maxNumThreadForMultipartOperations;
    }

    public int getMaxPieceSizeInMB() {
        return m_maxPieceSizeInMB;
    }

    public boolean isMultipartUploadDownloadEnabled() {
        return m_multipartUploadDownloadEnabled;
    }

    public String getSecretKey() {
        return m_secretKey;
    }

    public String getS3EndPoint() {
        return m_s3EndPoint;
    }

    public long getOperationTimeout(TimeUnit timeUnit) {
        // TimeUnit.convert truncates: the default 300000 ms gives 300 for SECONDS, 1500 ms gives
        // 1, and anything under 1000 ms gives 0.
        return timeUnit.convert(m_operationTimeoutInMS, TimeUnit.MILLISECONDS);
    }

    public long getShutdownAwaitTimeout(TimeUnit timeUnit) {
        // Converted the same way as the operation timeout, with the same truncation toward zero
        // for coarser units.
        return timeUnit.convert(m_shutdownWaitTimeoutInMS, TimeUnit.MILLISECONDS);
    }

    public boolean isUseHttpsEnabled() {
        return m_useHttpsEnabled;
    }
}
