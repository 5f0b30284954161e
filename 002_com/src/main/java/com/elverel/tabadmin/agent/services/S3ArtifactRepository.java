/*
 * Downloads build artifacts and environment files from S3 and lists the objects under a prefix as
 * JSON. The constructors check both bucket names, build a TransferManager over the given client,
 * and set up one retry policy. That policy is used for environment-file downloads and content
 * reads; package and manifest downloads call downloadArtifact directly and get no retries. Object
 * keys come from a folder plus an artifact-properties path, or from an environment path, a prefix,
 * a version and a suffix. Paths given as "bucket/key" strings are split at the first slash. After
 * shutDown, the transfer manager can no longer run downloads.
 */
package com.elverel.tabadmin.agent.services;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.jna.Platform;
import com.elverel.tabadmin.agent.interfaces.IArtifactRepository;
import com.elverel.tabadmin.exceptions.BootstrapperException;
import com.elverel.tabadmin.exceptions.BootstrapperExitCode;

import java.io.File;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Artifact repository implementation from S3 bucket
 */
public class S3ArtifactRepository implements IArtifactRepository {
  /**
   * ISO-8601 timestamp with milliseconds and an offset. Because listPathContents sets the
   * formatter to UTC, XXX prints "Z" instead of a numeric offset.
   */
  private static final String TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
  // Bootstrapper logger
  private static Logger s_logger = LoggerFactory.getLogger(S3ArtifactRepository.class);

  // Constants
  private static final String MANIFEST_FOLDER_NAME = "manifests";
  /**
   * Top-level folders in the artifacts bucket. Package keys go under "packages/" and manifest keys
   * under "manifests/".
   */
  private static final String PACKAGES_FOLDER_NAME = "packages";

  /**
   * Failsafe counts retries after the first attempt, so one call can make up to 6 attempts.
   */
  private static final int DEFAULT_RETRY_COUNT = 5;
  /**
   * Failsafe's backoff doubles the delay from this value. With the defaults the waits are about
   * 5s, 10s, 20s, 40s and then 60s, each varied by the 10% jitter.
   */
  private static final int DEFAULT_RETRY_DELAY_MS = 5000;
  /**
   * Cap on any single backoff delay.
   */
  private static final int DEFAULT_MAX_DELAY_MS = 60000;

  /**
   * Used directly for string reads, existence checks and listings.
   */
  private AmazonS3 m_s3Client;
  /**
   * Built on the same client and used only by downloadArtifact to write objects to local files.
   */
  private TransferManager m_transferManager;
  /**
   * Returned as both the default package and the default manifest repository, and used as the
   * bucket prefix in getVersionedPackageArtifactPath.
   */
  private String m_artifactsBucketName;
  /**
   * Only read by getDefaultConfigurationRepositoryName.
   */
  private String m_configurationBucketName;
  /**
   * Built once in the constructor and shared by every Failsafe call in this class.
   */
  private RetryPolicy m_retryPolicy;

  /**
   * @param s3Client s3 client to use
   * @param artifactsBucketName artifacts bucket name
   * @param configurationBucketName configuration bucket name
   *
   * @throws {@link BootstrapperException}: if artifacts bucket is not specified or configuration bucket is not specified
   */
  public S3ArtifactRepository(AmazonS3 s3Client, String artifactsBucketName, String configurationBucketName) {
    // Delegates with 5 retries, a 5000 ms starting delay and a 60000 ms cap.
    this(s3Client, artifactsBucketName, configurationBucketName, DEFAULT_RETRY_COUNT, DEFAULT_RETRY_DELAY_MS, DEFAULT_MAX_DELAY_MS);
  }

  /**
   * @param s3Client s3 client to use
   * @param artifactsBucketName artifacts bucket name
   * @param configurationBucketName configuration bucket name
   *
   * @throws {@link BootstrapperException}: if artifacts bucket is not specified or configuration bucket is not specified
   */
  public S3ArtifactRepository(AmazonS3 s3Client, String artifactsBucketName, String configurationBucketName,
                              int retryCount, int retryDelayMs, int maxDelayMs) {
    // Null and empty names are both rejected. Both bucket checks throw the same
    // ArtifactBucketNotFound exit code, and only the message tells them apart.
    if (Strings.isNullOrEmpty(artifactsBucketName)) {
      s_logger.info("Missing artifactBucketName");
      throw new BootstrapperException("Artifacts S3 bucket is not found",
          BootstrapperExitCode.ArtifactBucketNotFound);
    }

    if (Strings.isNullOrEmpty(configurationBucketName)) {
      s_logger.info("Missing configurationBucketName");
      throw new BootstrapperException("Configuration S3 bucket is not found",
          BootstrapperExitCode.ArtifactBucketNotFound);
    }

    m_s3Client = s3Client;
    // Create TransferManager for downloads
    m_transferManager = TransferManagerBuilder.standard()
      .withS3Client(s3Client)
      .build();
    m_artifactsBucketName = artifactsBucketName;
    m_configurationBucketName = configurationBucketName;

    // With withJitter(0.1), each computed delay is randomly shifted by up to 10% so that retries
    // from several callers do not line up.
    m_retryPolicy = new RetryPolicy().withMaxRetries(retryCount)
      .withBackoff(retryDelayMs, maxDelayMs, TimeUnit.MILLISECONDS)
      .withJitter(0.1);
  }

  /**
   * Will try to download artifact from AWS, fail if not succeed
   * @param destination local file path to download artifact to
   * @param bucketName artifact S3 bucket name
   * @param keyName artifact folder
   */
  private void downloadArtifact(Path destination, String bucketName, String keyName) {
    String errorInfo = "Cannot download artifact" + String.format("%s/%s. ", bucketName, keyName);

    try {
      File destinationFile = new File(destination.toString());
      // waitForCompletion blocks until the transfer finishes. A failed transfer surfaces here as
      // an AmazonServiceException or AmazonClientException.
      Download xfer = m_transferManager.download(bucketName, keyName, destinationFile);
      xfer.waitForCompletion();
    } catch (AmazonServiceException e) {
      // Each failure is turned into an unchecked RuntimeException with the bucket and key in the
      // message. When this runs under failSafeDownload, that exception is what triggers the retry
      // policy.
      errorInfo += "Amazon service error: " + e.getErrorCode() + e.getErrorMessage();
      s_logger.error(errorInfo);
      throw new RuntimeException("Artifact download failed via AWS:" + errorInfo);
    } catch (AmazonClientException e) {
      errorInfo += "Amazon client error: " + e.getMessage();
      s_logger.error(errorInfo);
      throw new RuntimeException("Artifact download failed via AWS:" + errorInfo);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so that code further up can still see the interruption after
      // it has been wrapped.
      Thread.currentThread().interrupt();
      errorInfo += "InterruptedException error: " + e.getMessage();
      s_logger.error(errorInfo);
      throw new RuntimeException("Artifact download failed via AWS:" + errorInfo);
    }
    s_logger.info("Download succeeded");
  }

  /**
   * Joins a folder and a relative path. For example, ("packages", "a/b.zip") gives
   * "packages/a/b.zip".
   */
  private String getPackageOrManifestArtifactPath(String folderName, String artifactPropertiesPath) {
    return String.format("%s/%s", folderName, artifactPropertiesPath);
  }

  private String getEnvironementSettingsArtifactPath(String environmentPath, String filePrefix, String version, String fileSuffix) {
    // For example, ("envs/dev", "topology", "7", "json") gives "envs/dev/topology_7.json".
    return String.format("%s/%s_%s.%s", environmentPath, filePrefix, version, fileSuffix);
  }

  /**
   * Download configuration file from S3 and save to local path
   * @param destination A destination path of  a locally stored artifact configuration
   * @param bucketName A S3 bucket name
   * @param artifactPath Path of the artifact
   */
  private void failSafeDownload(Path destination, String bucketName, String artifactPath) {
    s_logger.info("Downloading {}/{} to local file: {}", bucketName, artifactPath, destination.toString());
    // Each failed attempt is retried according to m_retryPolicy. Once the retries run out, the
    // call fails with the last error.
    Failsafe.with(m_retryPolicy).run(()->
        downloadArtifact(destination, bucketName, artifactPath));
  }

  /**
   * Uses a split limit of 2 so only the first slash separates the parts. "bkt/dir/f.txt" gives
   * ["bkt", "dir/f.txt"], while a path with no slash gives one element and is rejected.
   */
  private String[] extractArtifactComponets(String s3ArtifactPath) {
    try {
      String[] s3ArtifactComponets = s3ArtifactPath.split("/", 2);
      if (s3ArtifactComponets.length != 2) {
        throw new RuntimeException("Invaid S3 artifact path " + s3ArtifactPath);
      }
      return s3ArtifactComponets;
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new RuntimeException("Invaid S3 artifact path " + s3ArtifactPath);
    }
  }

  /**
   * Will try to download the package
   * @see IArtifactRepository#downloadPackage(java.nio.file.Path, java.lang.String, com.elverel.tabadmin.agent.services.ArtifactProperties)
   * @throws RuntimeException if not succeeded
   */
  @Override
  public void downloadPackage(Path destination, String bucketName, ArtifactProperties properties) {
    // Key is "packages/" plus the properties' package path. This download is not retried.
    String artifactPath = getPackageOrManifestArtifactPath(PACKAGES_FOLDER_NAME, properties.getPackageArtifactPath());
    s_logger.info("Starting downloading package {}/{}", bucketName, artifactPath);
    downloadArtifact(destination, bucketName, artifactPath);
  }

  /**
   * Will try to download the manifest
   * @see IArtifactRepository#downloadManifest(java.nio.file.Path, java.lang.String, com.elverel.tabadmin.agent.services.ArtifactProperties)
   * @throws RuntimeException if not succeeded
   */
  @Override
  public void downloadManifest(Path destination, String bucketName, ArtifactProperties properties) {
    // Key is "manifests/" plus the properties' manifest path. This download is not retried either.
    String artifactPath = getPackageOrManifestArtifactPath(MANIFEST_FOLDER_NAME, properties.getManifestArtifactPath());
    s_logger.info("Starting downloading manifest {}/{}", bucketName, artifactPath);
    downloadArtifact(destination, bucketName, artifactPath);
  }

  /**
   * Will try to download pod settings yaml
   * @see IArtifactRepository#downloadEnvironmentConfiguration(java.nio.file.Path, java.lang.String, java.lang.String, java.lang.String)
   * @throws RuntimeException if not succeeded
   */
  @Override
  public void downloadEnvironmentConfiguration(Path destination, String bucketName, String environmentPath, String version) {
    // Fetches "<environmentPath>/pod-settings_<version>.yaml" with retries.
    String artifactPath = getEnvironementSettingsArtifactPath(environmentPath, "pod-settings", version, "yaml");
    s_logger.info("Starting downloading environment configuration {}", artifactPath);
    failSafeDownload(destination, bucketName, artifactPath);
  }

  /**
   * Will try to download cluster topology json
   * @see IArtifactRepository#downloadEnvironmentTopology(java.nio.file.Path, java.lang.String, java.lang.String, java.lang.String)
   * @throws RuntimeException if not succeeded
   */
  @Override
  public void downloadEnvironmentTopology(Path destination, String bucketName, String environmentPath, String version) {
    // Fetches "<environmentPath>/topology_<version>.json" with retries.
    String artifactPath = getEnvironementSettingsArtifactPath(environmentPath, "topology", version, "json");
    s_logger.info("Starting downloading environment topology {}", artifactPath);
    failSafeDownload(destination, bucketName, artifactPath);
  }

  private String getS3ObjectContent(String bucketName, String keyName) {
    String errorInfo = "Cannot get artifact" + String.format("%s/%s. ", bucketName, keyName);

    try {
      // Reads the whole object into memory as one string, so it suits small files only.
      String contents = m_s3Client.getObjectAsString(bucketName, keyName);
      return contents;
    } catch (AmazonServiceException e) {
      errorInfo += "Amazon service error: " + e.getErrorCode() + e.getErrorMessage();
      s_logger.error(errorInfo);
      throw new RuntimeException("Artifact download failed via AWS:" + errorInfo);
    } catch (AmazonClientException e) {
      errorInfo += "Amazon client error: " + e.getMessage();
      s_logger.error(errorInfo);
      throw new RuntimeException("Artifact download failed via AWS:" + errorInfo);
    }
  }

  /**
   * Gets contents of a remote file
   * @param s3ArtifactPath Path to a remote file with / delimited locations, starting with a bucket name
   * @return contents of the remote file
   */
  @Override
  public String readArtifactContents(String s3ArtifactPath) {
    // The first segment is the bucket and the rest is the key. For example, "bkt/dir/f.txt" reads
    // key "dir/f.txt" from bucket "bkt".
    String[] s3ArtifactComponets = extractArtifactComponets(s3ArtifactPath);
    s_logger.info("Reading contents of artifact: {} from bucket {}", s3ArtifactComponets[1], s3ArtifactComponets[0]);

    // Each attempt calls getS3ObjectContent, whose RuntimeException drives the retries.
    return Failsafe.with(m_retryPolicy).get(() ->getS3ObjectContent(s3ArtifactComponets[0], s3ArtifactComponets[1]));
  }

  @Override
  public String readArtifactProperties(String s3ArtifactPath) {
    String[] s3ArtifactComponets = extractArtifactComponets(s3ArtifactPath);

    // Only checks that the object exists and never reads it. This check runs once, without the
    // retry policy, and the string returned on success carries no content.
    boolean existed = m_s3Client.doesObjectExist(s3ArtifactComponets[0], s3ArtifactComponets[1]);
    if (!existed) {
      throw new RuntimeException(String.format("Artifact %s does not exist in bucket %s", s3ArtifactComponets[1], s3ArtifactComponets[0]));
    }
    return "";
  }

  @Override
  public String getVersionedPackageArtifactPath(String version, String packageName) {
    // The OS field is chosen from the JVM's host platform through JNA, so the same version and
    // name produce different paths on Windows and Linux.
    ArtifactProperties properties = ArtifactProperties.builder()
      .withName(packageName)
      .withVersion(version)
      .withOS(Platform.isWindows() ? "windows" : "linux")
      .build();

    // Prefixes the artifacts bucket so the result has the "bucket/key" form that
    // readArtifactContents and readArtifactProperties split.
    String packageArtifactPath = String.format("%s/%s",
                                               m_artifactsBucketName,
                                               getPackageOrManifestArtifactPath(PACKAGES_FOLDER_NAME, properties.getPackageArtifactPath()));
    return packageArtifactPath;
  }

  @Override
  public String listPathContents(String bucketName, String path, String nameFilter) {
    // Forces a trailing slash so the prefix only matches inside that folder. Without it, "logs"
    // would also match keys under "logs-old/".
    if (!path.endsWith("/")) path = path + "/";

    s_logger.info("Listing all path contents under {}/{}", bucketName, path);
    try {
      JsonArray nodes = new JsonArray();
      TimeZone tz = TimeZone.getTimeZone("UTC");
      // Creates a new formatter for each call because SimpleDateFormat holds mutable state and
      // should not be shared across threads.
      DateFormat df = new SimpleDateFormat(TIME_PATTERN);
      df.setTimeZone(tz);

      // Page through all objects under the prefix using continuation tokens
      ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName).withPrefix(path);
      ListObjectsV2Result listing;
      do {
        // S3 returns at most 1000 keys per page, so larger folders need several requests.
        listing = m_s3Client.listObjectsV2(req);
        for (S3ObjectSummary objectSummary : listing.getObjectSummaries()) {
          String key = objectSummary.getKey();
          // String.matches checks the regex against the whole key, including the prefix. A filter
          // such as ".*\\.json" therefore works, but a bare "json" matches nothing.
          if (key.matches(nameFilter)) {
            String[] keySegments = key.split("/");
            String created = df.format(objectSummary.getLastModified());
            // Keeps only the last key segment as the name. The record's path is the requested
            // prefix, so for a nested key such as "p/sub/x" the "sub/" part does not appear.
            String name = keySegments[keySegments.length - 1];
            nodes.add(generateContentRecord(bucketName, path, name, created));
          }
        }
        // Carries the token into the next request, and the loop keeps going while S3 reports more
        // pages.
        String token = listing.getNextContinuationToken();
        req.setContinuationToken(token);
      } while (listing.isTruncated());

      JsonObject jsonObject = new JsonObject();
      jsonObject.add("results", nodes);

      Gson gson = new Gson();
      // The range always starts at 0 and covers every match. For example, 3 matches give
      // {"start_pos":0,"end_pos":3,"total":3}.
      JsonElement jsonRangeTree = gson.toJsonTree(generateRangeInfo(0, nodes.size()), Map.class);
      jsonObject.add("range", jsonRangeTree);
      String jsonResult =  jsonObject.toString();
      s_logger.debug("Json result is {}", jsonResult);
      return jsonResult;
    } catch (AmazonServiceException e) {
      // Listing failures are not retried and are rethrown as an unchecked RuntimeException.
      String errorInfo = "Amazon service error: " + e;
      s_logger.error(errorInfo);
      throw new RuntimeException("S3 listObject action failed:" + errorInfo);
    } catch (AmazonClientException e) {
      String errorInfo = "Amazon client error: " + e;
      s_logger.error(errorInfo);
      throw new RuntimeException("S3 listObject action failed:" + errorInfo);
    }
  }

  /**
   * Builds one result entry with repo, path, name and created fields, all as strings.
   */
  private JsonObject generateContentRecord(String repo, String path, String name, String created) {
    JsonObject node = new JsonObject();
    node.addProperty("repo", repo);
    node.addProperty("path", path);
    node.addProperty("name", name);
    node.addProperty("created", created);
    return node;
  }

  /**
   * A LinkedHashMap keeps the keys in insertion order, so the JSON lists start_pos, end_pos and
   * total in that order. The map is built by an anonymous subclass with an instance initializer.
   */
  private LinkedHashMap<String, Integer> generateRangeInfo(int start, int total) {
      return new LinkedHashMap<String, Integer>() {
        { put("start_pos", start);
          put("end_pos", start + total);
          put("total", total);
        }
      };
  }

  @Override
  public String getDefaultPackageRepositoryName() {
    // Packages come from the artifacts bucket.
    return m_artifactsBucketName;
  }

  @Override
  public String getDefaultManifestRepositoryName() {
    // Manifests also come from the artifacts bucket.
    return m_artifactsBucketName;
  }

  @Override
  public String getDefaultConfigurationRepositoryName() {
    return m_configurationBucketName;
  }

  @Override
  public void shutDown() {
    // shutdownNow aborts any transfers still running, so this must come after all downloads have
    // finished.
    m_transferManager.shutdownNow();
  }
}
