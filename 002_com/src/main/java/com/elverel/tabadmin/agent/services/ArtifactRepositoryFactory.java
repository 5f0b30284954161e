/*
 * Builds the artifact repository for the agent, and both entry points end in an
 * S3ArtifactRepository on a default AWS S3 client. The one-argument overload reads the retry
 * count, initial retry delay and maximum delay from configuration, defaulting to 5, 5000 ms and
 * 60000 ms. It passes them with the configuration to the four-argument overload, which reads the
 * two bucket names and constructs the repository.
 */
package com.elverel.tabadmin.agent.services;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.elverel.tabadmin.agent.interfaces.IArtifactRepository;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a simple factory that constructs and returns an S3-backed IArtifactRepository
 * using configured properties.
 */
public class ArtifactRepositoryFactory {
  private static final Logger LOGGER = LoggerFactory.getLogger(ArtifactRepositoryFactory.class);
  private static final String S3_REPOSITORY = "s3";

  /**
   * The property keys carry an "artifactory" prefix even though the result is S3-backed; callers
   * must set those keys to tune retries.
   */
  public static IArtifactRepository getArtifactRepository(IConfiguration configuration) {
    int retryCount = configuration.getProperty(
        "artifactory.retrycount", int.class, 5);
    int retryDelayMillis = configuration.getProperty(
        "artifactory.retrydelaymillis",
        int.class,
        5000);
    int maxDelayMillis = configuration.getProperty(
        "artifactory.maxdelaymillis", int.class, 60000);

    return getArtifactRepository(configuration, retryCount, retryDelayMillis, maxDelayMillis);
  }

  public static IArtifactRepository getArtifactRepository(
      IConfiguration configuration, int retryCount, int retryDelayMillis, int maxDelayMillis) {

    IArtifactRepository artifactRepository;
    LOGGER.debug("Creating IArtifactRepository object using s3 repository");
    artifactRepository =
        getS3ArtifactRepository(configuration, retryCount, retryDelayMillis, maxDelayMillis);

    return artifactRepository;
  }

  private static IArtifactRepository getS3ArtifactRepository(
      IConfiguration configuration, int retryCount, int retryDelayMillis, int maxDelayMillis) {
    LOGGER.debug("Creating s3 repository");
    // Bucket names go in the order TSM bucket, then configuration bucket. Every call builds a
    // fresh S3 client rather than sharing one.
    return new S3ArtifactRepository(
        buildDefaultS3Client(),
        configuration.getProperty("s3artifact.tsm.bucket"),
        configuration.getProperty("s3artifact.configuration.bucket"),
        retryCount,
        retryDelayMillis,
        maxDelayMillis);
  }

  private static AmazonS3 buildDefaultS3Client() {
    AmazonS3 s3Client;
    LOGGER.debug("Creating default s3 client");
    // standard() takes region and credentials from the SDK's default provider chains. Forced
    // global bucket access lets the client reach buckets outside that configured region.
    s3Client = AmazonS3ClientBuilder.standard().enableForceGlobalBucketAccess().build();
    return s3Client;
  }
}
