package com.elverel.tabadmin.configuration;

import com.elverel.blobstorage.s3.S3BlobStorageServiceConfig;

/**
 * The S3 settings of a server-side transfer: the blob storage settings of the server
 * configuration, with the credentials read from the configuration keys given to the builder and
 * the bucket (and the encryption key, if any) given by the caller. Tuning settings the
 * configuration lacks take the defaults of {@link S3BlobStorageServiceConfig}.
 */
public class TsmS3Config extends S3BlobStorageServiceConfig {

    private final String m_encryptionKey;

    private TsmS3Config(IConfigurationSettings settings, String encryptionKey) {
        super(new IAppConfigurationAdapter(settings));
        m_encryptionKey = encryptionKey;
    }

    /** The key the objects are encrypted with on the server side; null for none. */
    public String getEncryptionKey() {
        return m_encryptionKey;
    }

    public static class Builder {
        private final IConfigurationSettings m_settings;
        private String m_encryptionKey;

        public Builder(IConfigurationSettings configurationSettings) {
            m_settings = configurationSettings.newCopy();
        }

        public Builder withAccessIdFromConfig(String configKey) {
            return withValueOf("blobstorage.s3.access_key", configKey);
        }

        public Builder withSecretKeyFromConfig(String configKey) {
            return withValueOf("blobstorage.s3.secret_key", configKey);
        }

        public Builder withBucket(String bucketName) {
            m_settings.put("blobstorage.s3.bucket_name", bucketName);
            return this;
        }

        public Builder withEncryptionKey(String encryptionKey) {
            m_encryptionKey = encryptionKey;
            return this;
        }

        public TsmS3Config build() {
            // Zero makes the base class take its default for a numeric setting.
            m_settings.putIfAbsent("blobstorage.s3.max_num_http_connections", "0");
            m_settings.putIfAbsent("blobstorage.s3.max_num_thread_for_multipart_ops", "0");
            m_settings.putIfAbsent("blobstorage.s3.max_piece_size_in_mb", "0");
            m_settings.putIfAbsent("blobstorage.ops_timeout_ms", "0");
            m_settings.putIfAbsent("blobstorage.shutdown_wait_timeout_ms", "0");
            m_settings.putIfAbsent("blobstorage.s3.multipart_upload_download.enable", "false");
            m_settings.putIfAbsent("blobstorage.s3.use_https.enable", "true");
            m_settings.putIfAbsent("blobstorage.s3.end_point", "s3.amazonaws.com");
            m_settings.putIfAbsent("blobstorage.s3.data_dir", System.getProperty("java.io.tmpdir"));
            return new TsmS3Config(m_settings, m_encryptionKey);
        }

        private Builder withValueOf(String s3Key, String configKey) {
            Object value = m_settings.get(configKey);
            m_settings.put(s3Key, value == null ? null : value.toString());
            return this;
        }
    }
}
