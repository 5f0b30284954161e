/*
 * Stores and deletes objects in one S3 bucket through the AWS SDK client. The constructor reads
 * the bucket, endpoint and public URL template from the app configuration and builds a single
 * client that every later call shares. storeObject uploads the bytes as publicly readable and
 * returns either the configured public URL with the path substituted or the URL the client
 * derives, turning SDK failures into StorageException. deleteObject funnels into deleteObjects,
 * which sends one multi-key delete request. Marked @Primary, so Spring injects it ahead of other
 * IBinaryObjectStorageService beans whenever it is created.
 */
package com.elverel.domain.online.customization.service;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.net.MediaType;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.online.exceptions.StorageException;
import com.elverel.domain.online.exceptions.errorcodes.OnlineErrorCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Uploads objects to AWS S3
 *
 */
@ConditionalOnAppConfiguration(key = "saas.external_storage", value="s3")
@Service
@Primary
public class S3StorageService implements IBinaryObjectStorageService {

    private final Logger m_logger = LoggerFactory.getLogger(S3StorageService.class);

    /**
     * Configuration keys read once in the constructor; none of them is read again after startup.
     */
    private static final String USE_DEFAULT_AWS_CREDENTIAL_PROVIDER_CHAIN = "saas.s3.use_default_aws_credential_provider_chain";
    private static final String CUSTOM_S3_ENDPOINT_KEY = "saas.s3.endpoint";
    private static final String S3_SECRET_KEY_KEY = "saas.s3.secret_key";
    private static final String S3_KEY_ID_KEY = "saas.s3.key_id";
    private static final String S3_BUCKET_KEY = "saas.s3.bucket";
    private static final String S3_TIMEOUT_KEY = "saas.s3.timeout_s";
    private static final String S3_PUBLIC_URL_TEMPLATE = "saas.s3.public_url";

    /**
     * Must be assigned before createS3Client runs, because that method reads this field rather
     * than the configuration.
     */
    private String m_s3Endpoint;
    private String m_bucket;
    private String m_publicUrlTemplate;
    private AmazonS3 m_s3Client;

    @Autowired
    public S3StorageService(IAppConfig app) {
        m_bucket = app.getString(S3_BUCKET_KEY);
        // Set before the client is built, since createS3Client builds its endpoint configuration
        // from this field.
        m_s3Endpoint = app.getString(CUSTOM_S3_ENDPOINT_KEY);
        m_s3Client = createS3Client(app);
        m_publicUrlTemplate = app.getString(S3_PUBLIC_URL_TEMPLATE);
    }

    private AmazonS3 createS3Client(IAppConfig app) {
        AWSCredentialsProvider credentialsProvider = getS3Credentials(app);

        // The setting is in seconds and the client wants milliseconds, so a value of 30 becomes
        // 30000; a missing or non-numeric value makes parseInt throw and the constructor fail.
        int connectionTimeoutMs = Integer.parseInt(app.getString(S3_TIMEOUT_KEY)) * 1000;
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setConnectionTimeout(connectionTimeoutMs);

        // Passing null as the signing region leaves the region to the SDK while all requests go to
        // the configured endpoint.
        AwsClientBuilder.EndpointConfiguration endpoint = new AwsClientBuilder.EndpointConfiguration(m_s3Endpoint, null);

        return AmazonS3ClientBuilder.standard()
            .withClientConfiguration(clientConfig)
            .withCredentials(credentialsProvider)
            .withEndpointConfiguration(endpoint)
            .build();
    }


    private AWSCredentialsProvider getS3Credentials(IAppConfig app) {
        // An absent flag counts as false, so explicit key credentials are the default and the
        // SDK's own lookup chain is used only when the flag is true.
        if ( app.getProperty(USE_DEFAULT_AWS_CREDENTIAL_PROVIDER_CHAIN, Boolean.class).orElse(false)) {
            return DefaultAWSCredentialsProviderChain.getInstance();
        }

        String secretKey = app.getString(S3_SECRET_KEY_KEY);
        String keyId = app.getString(S3_KEY_ID_KEY);

        // Static credentials take the key id first and the secret second.
        BasicAWSCredentials awsKeyCreds = new BasicAWSCredentials(keyId, secretKey);
        return new AWSStaticCredentialsProvider(awsKeyCreds);
     }


    @Override
    public String storeObject(byte[] content, String path, String contentType) {
        // Parses only to reject a malformed content type before anything is uploaded; the parsed
        // value is discarded.
        MediaType.parse(contentType);

        Preconditions.checkNotNull(content, "content not specified");
        // A zero-length array is refused, so every stored object has content.
        Preconditions.checkArgument(content.length > 0, "empty content");
        Preconditions.checkNotNull(path, "path not specified");

        // The content length is also set in the metadata so the client knows the stream size up
        // front.
        InputStream imageStream = new ByteArrayInputStream(content);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(content.length);
        metadata.setContentType(contentType);

        try {
            // The PublicRead ACL makes the object readable without credentials, which the returned
            // URL relies on.
            m_s3Client.putObject(new PutObjectRequest(m_bucket, path, imageStream, metadata)
                .withCannedAcl(CannedAccessControlList.PublicRead));

            // A template takes priority over the client-derived URL; every "{object_id}" is
            // replaced, so "prefix/{object_id}" with path "logo-a.png" yields "prefix/logo-a.png".
            if ( !Strings.isNullOrEmpty(m_publicUrlTemplate) ) {
                return m_publicUrlTemplate.replace("{object_id}", path);
            }

            try {
                return m_s3Client.getUrl(m_bucket, path).toString();
            } catch (AmazonS3Exception e) {
                m_logger.error("Could not get URL for " + path, e);

                // The upload itself succeeded, so report no URL instead of failing
                return null;
            }
        } catch (AmazonClientException e){
            throw new StorageException(OnlineErrorCode.STORAGE_EXCEPTION,
                "Error uploading content to S3",
                e);
        }
    }

    @Override
    public void deleteObject(String path) {
        deleteObjects(Arrays.asList(path));
    }

    @Override
    public void deleteObjects(Collection<String> paths) {
        // With no paths there is nothing to send, so the method returns without building a batch
        // delete request that has no keys.
        if (paths.isEmpty()) {
            return;
        }

        try {
            DeleteObjectsRequest deleteRequest = new DeleteObjectsRequest(m_bucket)
                .withKeys(Iterables.toArray(paths, String.class));
            DeleteObjectsResult result = m_s3Client.deleteObjects(deleteRequest);
            // The guard skips walking the result and building the messages when debug logging is
            // off.
            if (m_logger.isDebugEnabled()) {
                for (DeleteObjectsResult.DeletedObject deleted : result.getDeletedObjects()) {
                    m_logger.debug("Deleted object: " + deleted.getKey());
                }
            }

        } catch (AmazonClientException e) {
            // The failing paths are logged here, because the StorageException thrown next does not
            // carry them.
            m_logger.info(String.format("Error deleting content with IDs '%s' from S3", Iterables.toString(paths)),
                e);
            throw new StorageException(OnlineErrorCode.STORAGE_EXCEPTION, "Error deleting object from S3", e);
        }
    }
}
