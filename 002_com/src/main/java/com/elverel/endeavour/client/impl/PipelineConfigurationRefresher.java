/*
 * Sends a prebuilt FlatBuffers GetPipelineConfigurationRequest to the configured endpoint and
 * turns the reply into a PipelineConfiguration. The constructor serializes the request once from
 * the startup resource and fixes the URL. Each download builds a fresh GET that carries those
 * bytes as its body. The async path sends a non-empty etag as If-None-Match and reports through
 * Callback. The blocking path accepts only 200 and throws on any other status. Both paths share
 * createPipelineConfiguration, which buffers the body and pairs the reply with the response ETag.
 */
package com.elverel.endeavour.client.impl;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.google.flatbuffers.FlatBufferBuilder;
import com.elverel.endeavour.protocol.v1.api.GetPipelineConfigurationReply;
import com.elverel.endeavour.protocol.v1.api.GetPipelineConfigurationRequest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.springframework.http.HttpStatus;

class PipelineConfigurationRefresher {

  private static final String DOWNLOAD_PIPELINE_CONFIG_PATH = "/configuration/v1";
  private static final Logger logger =
      EndeavourLoggerFactory.getLogger(PipelineConfigurationRefresher.class);

  /**
   * The serialized request is built once per instance, and the same byte array is handed to the
   * entity of every request this instance creates.
   */
  private final byte[] getPipelineConfigurationRequestPayload;
  private final String getPipelineConfigurationUrl;

  PipelineConfigurationRefresher(final PipelineStartupInfo startupInfo) {
    final FlatBufferBuilder builder = new FlatBufferBuilder();
    final int resourcesOffset = ProtocolUtils.createResource(builder, startupInfo.getResource());
    builder.finish(
        GetPipelineConfigurationRequest.createGetPipelineConfigurationRequest(
            builder, resourcesOffset));

    getPipelineConfigurationRequestPayload = builder.sizedByteArray();
    // No separator is added: endpoint "E" gives "E/configuration/v1", and an endpoint ending in
    // "/" would produce a doubled slash.
    getPipelineConfigurationUrl =
        String.format("%s%s", startupInfo.getEndpoint(), DOWNLOAD_PIPELINE_CONFIG_PATH);
  }

  public void downloadPipelineConfigurationAsync(
      final HttpEngineClient httpClient, final String etag, final Callback callback) {
    final HttpGetWithEntity request = createHttpRequest(etag);
    httpClient.execute(
        request,
        new HttpResponseFutureCallback("Refresh pipeline configuration ") {
          @Override
          public void completed(final HttpResponse response) {
            // Spring's HttpStatus.valueOf throws IllegalArgumentException for a status code its
            // enum does not define.
            final HttpStatus status = HttpStatus.valueOf(response.getStatusLine().getStatusCode());
            // A 304 answers the If-None-Match etag, and in that case the callback is not invoked
            // at all.
            if (status == HttpStatus.NOT_MODIFIED) {
              logger.debug("Pipeline configuration not modified.");
            } else if (status == HttpStatus.OK) {
              // It stays null when reading the body throws IOException, so the callback then
              // receives null after the error is logged.
              PipelineConfiguration pipelineConfiguration = null;
              try {
                pipelineConfiguration = createPipelineConfiguration(response);
              } catch (IOException e) {
                logger.error(
                    "Pipeline configuration processing failed, {} ", response.getStatusLine(), e);
              }
              callback.update(pipelineConfiguration);
            } else {
              // Any status other than 200 or 304 reports null to the callback first and then hands
              // the response to the base callback.
              callback.update(null);
              super.completed(response);
            }
          }
        });
  }

  public PipelineConfiguration downloadPipelineConfiguration(final HttpEngineClient httpClient)
      throws ExecutionException, InterruptedException, IOException {
    // A null etag adds no If-None-Match header, so the request is unconditional and a 304 is not
    // expected; only a 200 returns a value.
    final HttpGetWithEntity request = createHttpRequest(null);
    final HttpResponse response = httpClient.execute(request);
    final HttpStatus status = HttpStatus.valueOf(response.getStatusLine().getStatusCode());
    if (status == HttpStatus.OK) {
      return createPipelineConfiguration(response);
    }
    throw new HttpResponseException(status.value(), status.getReasonPhrase());
  }

  private HttpGetWithEntity createHttpRequest(String etag) {
    HttpGetWithEntity request = new HttpGetWithEntity(getPipelineConfigurationUrl);
    request.setEntity(
        new ByteArrayEntity(getPipelineConfigurationRequestPayload, ContentType.DEFAULT_BINARY));
    // Null and empty etags are both treated as absent.
    if (!Strings.isNullOrEmpty(etag)) {
      request.setHeader("If-None-Match", etag);
    }
    return request;
  }

  private PipelineConfiguration createPipelineConfiguration(final HttpResponse response)
      throws IOException {
    final HttpEntity entity = response.getEntity();
    if (entity == null) {
      throw new IOException("Download pipeline request has no entiry");
    }

    // Only the first ETag header is used, and a missing header leaves the configuration's etag
    // null.
    final Header eTagHeader = response.getFirstHeader("ETag");
    final String eTag = eTagHeader == null ? null : eTagHeader.getValue();
    final byte[] payload;

    // The whole body is buffered in memory, and try-with-resources closes the content stream even
    // when reading fails.
    try (final InputStream stream = entity.getContent()) {
      payload = ByteStreams.toByteArray(stream);
    }
    logger.info("Pipeline configuration size: {}", payload.length);

    // The reply is read in place from the wrapped array, so no further decoding happens here.
    PipelineConfiguration pipelineConfiguration =
        new PipelineConfiguration(
            GetPipelineConfigurationReply.getRootAsGetPipelineConfigurationReply(
                ByteBuffer.wrap(payload)),
            eTag);
    return pipelineConfiguration;
  }

  interface Callback {
    public void update(final PipelineConfiguration newConfiguration);
  }
}
