package com.elverel.siteimportexport;

import com.elverel.blobstorage.s3.S3BasedBlobStorageService;
import com.elverel.blobstorage.s3.S3Client;
import com.elverel.siteimportexport.endpoint.StorageSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.TsmS3Config;

import org.springframework.stereotype.Component;

/**
 * Factory for creating the {@link StorageHandler}'s, hiding the
 * details of constructing the right {@link StorageHandler} from/to which to load/save files.
 *
 */
@Component
public class StorageHandlerFactory {

    /**
     * Credentials come from server configuration under these keys; StorageSettings supplies only
     * the bucket and the encryption key.
     */
    private static final String ACCESS_ID_CONFIG = "tsm.s3.access_id";
    private static final String SECRET_KEY_CONFIG = "tsm.s3.secret_key";

    /**
     * Creates the {@link StorageHandler} that should be used for loading/saving files.
     *
     * @param settings the storage configuration
     * @return the StorageHandler that should be used for loading/saving files
     */
    public StorageHandler getStorageHandler(
        IConfigurationSettings configurationSettings,
        StorageSettings settings) {
        return getStorageHandler(configurationSettings, settings, true);
    }

    /**
     * Same as getStorageHandler, but the encryption key from settings is never passed on.
     */
    public StorageHandler getStorageHandlerWithoutEncryption(
        IConfigurationSettings configurationSettings,
        StorageSettings settings) {
        return getStorageHandler(configurationSettings, settings, false);
    }

    private StorageHandler getStorageHandler(
        IConfigurationSettings configurationSettings,
        StorageSettings settings,
        boolean encryptionEnabled) {
        // S3 is the only storage backend; settings without S3 settings fail with
        // IllegalStateException.
        if (settings.isSetS3Settings()) {
            // When encryption is disabled, the builder receives a null key.
            TsmS3Config config = new TsmS3Config.Builder(configurationSettings)
                    .withAccessIdFromConfig(ACCESS_ID_CONFIG)
                    .withSecretKeyFromConfig(SECRET_KEY_CONFIG)
                    .withBucket(settings.getS3Settings().getBucketName())
                    .withEncryptionKey(encryptionEnabled ? settings.getEncryptionKey() : null)
                    .build();

            // A new client is built on every call; nothing is cached between handlers.
            S3Client s3Client = new S3Client(config);
            S3BasedBlobStorageService blobStorageService = new S3BasedBlobStorageService(
                s3Client,
                config);
            return new S3StorageHandler(blobStorageService, settings);
        }
        throw new IllegalStateException("Can't create S3Client without bucket.");
    }
}
