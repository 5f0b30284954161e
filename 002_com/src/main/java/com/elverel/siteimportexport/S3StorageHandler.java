/*
 * Moves files between local disk and a blob storage service through StorageHandler's download,
 * upload and close operations. Both transfers delegate to IBlobStorageService and turn any result
 * other than SUCCEEDED into a SiteImportExportException. That exception carries the cause's
 * message when a cause exists and the reason otherwise. close shuts down the injected blob
 * service, so the handler owns it after construction.
 */
package com.elverel.siteimportexport;

import com.elverel.blobstorage.BlobStorageResultInfo;
import com.elverel.blobstorage.IBlobStorageService;
import com.elverel.siteimportexport.endpoint.SiteImportExportException;
import com.elverel.siteimportexport.endpoint.StorageSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link S3StorageHandler} is responsible downloading/uploading from a
 * storage service, S3.
 *
 */

public class S3StorageHandler extends StorageHandler {

    private final StorageSettings m_storageSettings;
    private static final Logger LOGGER = LoggerFactory.getLogger(S3StorageHandler.class);
    private IBlobStorageService m_blobStorageService;

    public S3StorageHandler(IBlobStorageService blobStorageService, StorageSettings storageSettings) {
        m_storageSettings = storageSettings;
        m_blobStorageService = blobStorageService;
    }

    @Override
    public void download(String remotePath, File target) throws Exception {
        LOGGER.info("Downloading from S3 path {} to local file {}", remotePath, target.getAbsolutePath());
        // try-with-resources closes the file stream even when get or the status check throws.
        // FileOutputStream creates or truncates the target first, so a failed download can leave
        // an empty or partial file behind.
        try (final OutputStream out = new FileOutputStream(target)) {
            final BlobStorageResultInfo result = m_blobStorageService.get(remotePath, out);
            // Every status other than SUCCEEDED counts as an error here. When a cause
            // is present, its message takes precedence over the reason.
            if (result.getStatus() != BlobStorageResultInfo.Status.SUCCEEDED) {
                LOGGER.error("Failed to download file due to an error: ", result.getCause());
                if (result.getCause() != null) {
                    throw new SiteImportExportException(result.getCause().getMessage(), null, null);
                }
                // Reached only when there is no cause, and it needs a non-null reason because
                // toString is called on it.
                throw new SiteImportExportException("Failed to download from S3. Reason: "
                        + result.getReason().toString(), null, null);
            }
        }
    }

    @Override
    public void upload(String remotePath, File source) throws Exception {
        LOGGER.info("Uploading local file {} to S3 path {}", source.getAbsolutePath(), remotePath);
        final BlobStorageResultInfo result = m_blobStorageService.put(remotePath, source);
        // As in download, every status other than SUCCEEDED is treated as a failure.
        if (result.getStatus() == BlobStorageResultInfo.Status.SUCCEEDED) {
            return;
        }
        // Unlike download, this log line records the reason rather than the cause.
        LOGGER.error("Failed to upload file due to an error: {}", result.getReason());
        if (result.getCause() != null) {
            throw new SiteImportExportException(result.getCause().getMessage(), null, null);
        }
        throw new SiteImportExportException("Failed to upload to S3. Reason: "
                + result.getReason().toString(), null, null);
    }

    @Override
    public void close() throws Exception {
        // The null check lets close run on a handler built with a null service.
        if (m_blobStorageService != null) {
            m_blobStorageService.shutdown();
        }
    }
}
