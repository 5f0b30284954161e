/*
 * Fetches artifacts from an Artifactory server over HTTP. Package archives, service manifests and
 * environment files are downloaded to local paths; artifact contents and storage properties are
 * read as strings; and directory listings use an AQL search POST. Each request carries a Basic
 * Authorization header built from the user and password. The GET-based reads and downloads run
 * under a Failsafe retry policy with exponential backoff and jitter, while the AQL listing is
 * tried once. All instances share one static pooled connection manager capped at five connections.
 * Each constructor also replaces the JVM-wide default Authenticator.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.base.Strings;
import com.sun.jna.Platform;
import com.elverel.tabadmin.agent.interfaces.IArtifactRepository;
import com.elverel.tabadmin.exceptions.BootstrapperException;
import com.elverel.tabadmin.exceptions.BootstrapperExitCode;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link IArtifactRepository} which represents a remote Artifactory
 * system. A static connection manager is used for HTTP, meaning all connections to
 * Artifactory use the same connection pool.
 */
public class ArtifactoryArtifactRepository implements IArtifactRepository, Closeable {
  /**
   * Static, but assigned in each constructor rather than at class load.
   */
  private static Logger s_logger;

  /**
   * Cap on the whole shared pool, so it holds across every instance in the JVM, not per instance.
   */
  private static final int MAX_HTTP_CONNECTIONS = 5;
  /**
   * Used as both connect and socket-read timeout; it does not bound a whole transfer.
   */
  private static final int HTTP_TIMEOUT_MS = 15_000;

  /**
   * Same values as the factory's configuration defaults: five retries, backoff starting at 5 s and
   * capped at 60 s.
   */
  private static final int DEFAULT_RETRY_COUNT = 5;
  private static final int DEFAULT_RETRY_DELAY_MS = 5_000;
  private static final int DEFAULT_MAX_DELAY_MS = 60_000;

  private static PoolingHttpClientConnectionManager s_connectionManager;

  static {
    s_connectionManager = new PoolingHttpClientConnectionManager();
    s_connectionManager.setMaxTotal(MAX_HTTP_CONNECTIONS);
  }

  private final CloseableHttpClient m_httpClient;
  private final HttpClientContext m_httpContext;
  private final String m_password;
  private final String m_user;
  private final String m_endpoint;
  private RetryPolicy m_retryPolicy;

  /**
   * Inserted between endpoint and artifact path for property reads, giving
   * "<endpoint>/api/storage/<artifactPath>".
   */
  private static String s_propertyApi = "api/storage";

  public final static String DEFAULT_SERVICE_MANIFEST_REPO_NAME = "tabadmin-service-manifests";
  public final static String DEFAULT_PACKAGE_REPOSITORY_NAME = "tabadmin-packages";
  public final static String DEFAULT_ENVIRONMENT_SETTINGS_REPO_NAME = "tabadmin-environment-settings";

  public ArtifactoryArtifactRepository(
      String artifactoryEndpoint, String artifactoryUser, String artifactoryPassword) {
    this(
        artifactoryEndpoint,
        artifactoryUser,
        artifactoryPassword,
        DEFAULT_RETRY_COUNT,
        DEFAULT_RETRY_DELAY_MS,
        DEFAULT_MAX_DELAY_MS);
  }

  public ArtifactoryArtifactRepository(
      String artifactoryEndpoint,
      String artifactoryUser,
      String artifactoryPassword,
      int retryCount,
      int retryDelayMillis,
      int maxDelayMillis) {
    // The endpoint is validated before the credentials, so an instance with both missing fails
    // with the endpoint exit code.
    s_logger = LoggerFactory.getLogger(ArtifactoryArtifactRepository.class);
    if (Strings.isNullOrEmpty(artifactoryEndpoint)) {
      throw new BootstrapperException(
          "Empty artifactory endpoint", BootstrapperExitCode.InvalidArtifactoryEndpoint);
    }

    if (Strings.isNullOrEmpty(artifactoryUser) || Strings.isNullOrEmpty(artifactoryPassword)) {
      throw new BootstrapperException(
          "Empty artifactory user or password", BootstrapperExitCode.BadCredentials);
    }

    m_endpoint = artifactoryEndpoint;
    m_user = artifactoryUser;
    m_password = artifactoryPassword;

    s_logger.info("Artifactory endpoint: {}", m_endpoint);
    s_logger.info("Artifactory user: {}", m_user);

    // Replaces the process-wide java.net Authenticator, so the last instance constructed decides
    // the credentials it supplies. The HttpClient requests below send their own Basic header
    // instead.
    Authenticator.setDefault(
        new Authenticator() {
          @Override
          public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(m_user, m_password.toCharArray());
          }
        });

    RequestConfig requestConfig =
        RequestConfig.custom()
            .setConnectTimeout(HTTP_TIMEOUT_MS)
            .setSocketTimeout(HTTP_TIMEOUT_MS)
            .setAuthenticationEnabled(true)
            .build();

    // Marking the manager as shared means closing this client leaves the static pool open for
    // other instances.
    m_httpClient =
        HttpClientBuilder.create()
            .setConnectionManager(s_connectionManager)
            .setDefaultRequestConfig(requestConfig)
            .setConnectionManagerShared(true)
            .build();

    // One context is reused by this instance's GETs so per-connection state carries between them;
    // the AQL POST runs without it.
    m_httpContext = HttpClientContext.create();

    // withMaxRetries allows retryCount + 1 attempts. The delay starts at retryDelayMillis and
    // doubles up to maxDelayMillis, with each delay varied by up to 10%. With defaults the waits
    // are about 5, 10, 20, 40 and 60 seconds. No failure type is filtered, so non-200 responses
    // are retried too.
    m_retryPolicy =
        new RetryPolicy()
            .withMaxRetries(retryCount)
            .withBackoff(retryDelayMillis, maxDelayMillis, TimeUnit.MILLISECONDS)
            .withJitter(0.1);
  }

  @Override
  public void downloadPackage(
        Path destination, String repoName, ArtifactProperties properties) {
    // The URL becomes <endpoint>/<repoName>/<name>/<os>/<name>.<version>_<os>.tar.bz2.
    String artifactPath = properties.getPackageArtifactPath();

    s_logger.info("Downloading tabadmin package {}/{} to local file: {}", repoName, artifactPath, destination.toString());
    downloadArtifact(destination, repoName, artifactPath);
  }

  @Override
  public void downloadManifest(
      Path destination, String repoName, ArtifactProperties properties) {
    String artifactPath = properties.getManifestArtifactPath();

    s_logger.info("Downloading service manifest {}/{} to local file: {}", repoName, artifactPath, destination.toString());
    downloadArtifact(destination, repoName, artifactPath);
  }

  @Override
  public void downloadEnvironmentConfiguration(
      Path destination, String repoName, String environmentPath, String version) {
    // environmentPath "prod/eu" and version "7" give "prod/eu/pod-settings_7.yaml".
    String artifactPath =
        String.format(
            "%s/%s_%s.%s",
            environmentPath,
            "pod-settings",
            version,
            "yaml");

    s_logger.info(
        "Downloading environment configuration {}/{} to local file: {}",
        repoName,
        artifactPath,
        destination.toString());
    downloadArtifact(destination, repoName, artifactPath);
  }

  @Override
  public void downloadEnvironmentTopology(
        Path destination, String repoName, String environmentPath, String version) {
        // environmentPath "prod/eu" and version "7" give "prod/eu/topology_7.json".
        String artifactPath =
          String.format(
                "%s/%s_%s.%s",
              environmentPath,
              "topology",
              version,
              "json");

    s_logger.info("Downloading environment topology {}/{} to local file: {}", repoName, artifactPath, destination.toString());
    downloadArtifact(destination, repoName, artifactPath);
  }

  // reads an artifact within the specified repository as a continuous string
  @Override
  public String readArtifactContents(String artifactPath) {
    // Unlike the download methods, no repository name is inserted, so artifactPath must start with
    // it.
    final String requestUrl = String.format("%s/%s", m_endpoint, artifactPath);
    s_logger.debug("Reading contents of artifact: {}", requestUrl);

    // Returns the body of the first attempt that succeeds; once retries run out, the last failure
    // propagates out of Failsafe.
    return Failsafe.with(m_retryPolicy).get(() -> getUrlContents(requestUrl));
  }

  // reads an artifacts properties as JSON
  @Override
  public String readArtifactProperties(String artifactPath) {
    final String requestUrl =
        String.format("%s/%s/%s", m_endpoint, s_propertyApi, artifactPath);

    s_logger.debug("Reading properties of artifact: {}", requestUrl);

    return Failsafe.with(m_retryPolicy).get(() -> getUrlContents(requestUrl));
  }

  @Override
  public String listPathContents(String repoName, String path, String nameFilter)
      throws IOException {
    final String aqlSearchEndpoint = String.format("%s/api/search/aql", m_endpoint);

    // Repo is matched exactly, while path and name use $match wildcard patterns. A null or empty
    // filter becomes "*", matching every name, and only repo, path, name and created are returned
    // per item.
    final String aqlSearchPostBody =
        String.format(
            "items.find("
                + "{\"repo\": {\"$eq\":\"%s\"}}, "
                + "{\"path\": {\"$match\":\"%s\"}}, "
                + "{\"name\": {\"$match\":\"%s\"}}).include(\"repo\",\"path\",\"name\",\"created\")\n",
            escapeAqlValue(repoName),
            escapeAqlValue(path),
            Strings.isNullOrEmpty(nameFilter) ? "*" : escapeAqlValue(nameFilter));

    s_logger.debug("Listing contents of {}/{}", repoName, path);
    s_logger.debug("POST body: {}", aqlSearchPostBody);

    // getBytes uses the platform default charset, so non-ASCII credentials depend on the JVM's
    // settings.
    String encoding =
        Base64.getEncoder().encodeToString((m_user + ":" + m_password).getBytes());

    HttpPost httpPost = new HttpPost(aqlSearchEndpoint);
    httpPost.setEntity(new StringEntity(aqlSearchPostBody));
    httpPost.setHeader("Accept", "application/json");
    httpPost.setHeader("Content-type", "application/json");
    httpPost.addHeader("Authorization", "Basic " + encoding);

    // One attempt with no retry policy. Try-with-resources closes the response, which returns the
    // connection to the shared pool.
    try (CloseableHttpResponse response = m_httpClient.execute(httpPost)) {
      HttpEntity entity = response.getEntity();
      final int statusCode = response.getStatusLine().getStatusCode();

      s_logger.debug("Status code [{}], {}", statusCode, aqlSearchEndpoint);

      // Any status other than 200, including other 2xx codes, fails the listing.
      if (HttpStatus.SC_OK != statusCode) {
        s_logger.debug("POST body was: {}", aqlSearchPostBody);
        throw new RuntimeException(
            "Artifact read failed with code: [" + statusCode + "]. " + aqlSearchEndpoint);
      }

      final String postResponse = EntityUtils.toString(entity);

      s_logger.debug("Completed listing contents of: {}/{}", repoName, path);

      return postResponse;
    }
  }

  // escapes backslashes and quotes so a value cannot break out of its AQL string literal
  private static String escapeAqlValue(String value) {
    // A null value stays null, and String.format then writes it as the text "null".
    if (value == null) {
      return null;
    }
    // Backslashes must be doubled before quotes are escaped, or the backslash added before each
    // quote would be doubled too; a"b\ becomes a\"b\\.
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  // GETs the contents of a url, and returns them as a string
  private String getUrlContents(String requestUrl) throws IOException {
    String encoding =
        Base64.getEncoder().encodeToString((m_user + ":" + m_password).getBytes());

    HttpGet getRequest = new HttpGet(requestUrl);
    getRequest.addHeader("Authorization", "Basic " + encoding);

    try (CloseableHttpResponse response = m_httpClient.execute(getRequest, m_httpContext)) {
      HttpEntity entity = response.getEntity();

      final int statusCode = response.getStatusLine().getStatusCode();
      s_logger.debug("Status code [{}], {}", statusCode, requestUrl);

      // Thrown inside the Failsafe call, so a non-200 status counts as a failed attempt and is
      // retried.
      if (HttpStatus.SC_OK != statusCode) {
        throw new RuntimeException(
            "Artifact read failed with code: [" + statusCode + "]. " + requestUrl);
      }

      // HttpClient decodes with the charset from Content-Type, falling back to ISO-8859-1 when
      // none is given.
      final String callResult = EntityUtils.toString(entity);

      s_logger.debug("Read completed: {}", requestUrl);

      return callResult;
    }
  }

  private void downloadArtifact(Path destination, String repoName, String artifactPath) {
    // Unlike the read methods, the repository name is inserted between endpoint and path.
    final String requestUrl = String.format("%s/%s/%s", m_endpoint, repoName, artifactPath);
    s_logger.debug("Downloading artifact: {}", requestUrl);

    Failsafe.with(m_retryPolicy).run(() -> downloadUrlContentsToFile(requestUrl, destination));
  }

  // GETs the contents of a url, and writes them to the destination file
  private void downloadUrlContentsToFile(String requestUrl, Path destination) throws IOException {
    String encoding =
        Base64.getEncoder().encodeToString((m_user + ":" + m_password).getBytes());

    HttpGet getRequest = new HttpGet(requestUrl);
    getRequest.addHeader("Authorization", "Basic " + encoding);

    // Resources close in reverse order: the content stream first, then the response.
    try (CloseableHttpResponse response = m_httpClient.execute(getRequest, m_httpContext);
        InputStream in = response.getEntity().getContent()) {
      final int statusCode = response.getStatusLine().getStatusCode();
      s_logger.debug("Status code [{}], {}", statusCode, requestUrl);

      // The status is checked before the file is opened, so a non-200 response leaves the
      // destination untouched.
      if (HttpStatus.SC_OK != statusCode) {
        throw new RuntimeException(
            "Artifact download failed with code: [" + statusCode + "]. " + requestUrl);
      }

      // Each attempt reopens and truncates the file, so a retry overwrites whatever a failed
      // earlier attempt wrote.
      try (OutputStream out = new FileOutputStream(new File(destination.toString()))) {
        IOUtils.copy(in, out);
      }
    }

    s_logger.debug("Download completed: {}", requestUrl);
  }

  @Override
  public String getDefaultPackageRepositoryName() {
    return DEFAULT_PACKAGE_REPOSITORY_NAME;
  }

  @Override
  public String getDefaultManifestRepositoryName() {
    return DEFAULT_SERVICE_MANIFEST_REPO_NAME;
  }

  @Override
  public String getDefaultConfigurationRepositoryName() {
    return DEFAULT_ENVIRONMENT_SETTINGS_REPO_NAME;
  }

  @Override
  public String getVersionedPackageArtifactPath(String version, String packageName) {
    // OS is "windows" on Windows and "linux" on every other platform. Version "1.2" and package
    // "agent" on Linux yield "tabadmin-packages/agent/linux/agent.1.2_linux.tar.bz2".
    ArtifactProperties properties =
        ArtifactProperties.builder()
            .withName(packageName)
            .withVersion(version)
            .withOS(Platform.isWindows() ? "windows" : "linux")
            .build();

    final String packageArtifactPath =
        String.format("%s/%s", DEFAULT_PACKAGE_REPOSITORY_NAME, properties.getPackageArtifactPath());

    return packageArtifactPath;
  }

  /**
   * Holds nothing; the HTTP client is released only by close.
   */
  @Override
  public void shutDown() {}

  @Override
  public void close() throws IOException {
    // Closes only this client; the shared pool stays open because the client was built as sharing
    // it.
    m_httpClient.close();
  }
}
