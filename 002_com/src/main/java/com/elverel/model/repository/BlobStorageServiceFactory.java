/*
 * Builds the application's single blob storage bean from the "blobstorage.type" setting. It picks
 * a backend and wraps it in a BlobStorageServiceDelegate, so callers see one IBlobStorageService
 * whichever backend is chosen. Spring calls shutdown on the returned delegate when the context
 * closes.
 */
package com.elverel.model.repository;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.blobstorage.BlobStorageServiceDelegate;
import com.elverel.blobstorage.IBlobStorageService;
import com.elverel.blobstorage.NullBlobStorageService;
import com.elverel.blobstorage.s3.S3BasedBlobStorageService;
import com.elverel.blobstorage.s3.S3BlobStorageServiceConfig;
import com.elverel.blobstorage.s3.S3Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BlobStorageServiceFactory
{
    private static final String BLOB_STORAGE_SERVICE_CONFIG = "blobstorage.type";
    private static final Logger LOGGER = LoggerFactory.getLogger(BlobStorageServiceFactory.class);

    @Bean(destroyMethod = "shutdown")
    @Autowired
    public IBlobStorageService createBlobStorageService(IAppConfig app)
    {
        // The value is trimmed before any check. A value of only spaces therefore counts as empty
        // and selects the null service, and " AmazonS3 " matches the S3 branch.
        String blobStorageServiceType = app.getString(BLOB_STORAGE_SERVICE_CONFIG).trim();

        if (Strings.isNullOrEmpty(blobStorageServiceType))
        {
            LOGGER.info(String.format("Initializing NullBlobStorageService for blobStorageServiceType: %s", blobStorageServiceType));
            return new BlobStorageServiceDelegate(new NullBlobStorageService());
        }
        else if (blobStorageServiceType.equalsIgnoreCase("AmazonS3"))
        {
            LOGGER.info(String.format("Initializing S3BasedBlobStorageService for blobStorageServiceType: %s", blobStorageServiceType));
            // The client and the service both get this same config object, read from app.
            S3BlobStorageServiceConfig config = new S3BlobStorageServiceConfig(app);
            S3Client s3Client = new S3Client(config);
            return new BlobStorageServiceDelegate(new S3BasedBlobStorageService(s3Client, config));
        }
        else
        {
            // Any other non-empty value, for example "azure", stops bean creation with this
            // exception.
            throw new IllegalArgumentException(String.format("BlobStorageServiceType: %s is not supported.", blobStorageServiceType));
        }
    }
}
