/*
 * Turns each span list into one FlatBuffers PostSpansRequest holding the startup resource and the
 * spans, then posts it, without waiting, to the endpoint's "/spans" path through the shared HTTP
 * engine. onStart must run first, since it stores the startup info, the engine and the target URI
 * that processInput relies on.
 */
package com.elverel.endeavour.client.impl;

import com.google.flatbuffers.FlatBufferBuilder;
import com.elverel.endeavour.protocol.v1.api.PostSpansRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;

/**
 * Emitting Stage. Serializes spans and posts them to the spans endpoint.
 */

public final class EmittingStage extends PipelineStage {

  private final static String REQUEST_ID_HEADER_KEY = "x-amzn-RequestId";
  private static final Logger logger = EndeavourLoggerFactory.getLogger(EmittingStage.class);
  private volatile URI postSpansURI;
  private HttpEngineClient asyncEngine;
  private PipelineStartupInfo startupInfo;

  public EmittingStage() {
  }

  private void postSpans(final byte[] payload, final Collection<SpanModel> spans) {
    final String requestId = UUID.randomUUID().toString();
    final HttpPost request = new HttpPost(postSpansURI);
    request.addHeader(REQUEST_ID_HEADER_KEY, requestId);
    request.setEntity(new ByteArrayEntity(payload, ContentType.DEFAULT_BINARY));
    // Returns at once; the response is handled by the callback, which is given the same random
    // request id that was sent in the header.
    asyncEngine.execute(request, new HttpResponseFutureCallback(requestId));
  }

  public void processInput(final List<SpanModel> spans) {
    final byte[] payload = createPostSpansRequestPayload(spans);
    postSpans(payload, spans);
  }

  public void onStart(final PipelineStartupInfo startupInfo) throws Exception {
    this.startupInfo = startupInfo;
    asyncEngine = HttpEngineClientProvider.get();
    // An endpoint value E becomes E/spans; a malformed result makes new URI throw
    // URISyntaxException out of onStart.
    postSpansURI = new URI(String.format("%s%s%s", startupInfo.getEndpoint(), "/", "spans"));
  }

  private byte[] createPostSpansRequestPayload(final List<SpanModel> spans) {
    FlatBufferBuilder builder = new FlatBufferBuilder();

    List<Integer> spanIndexes = new ArrayList<>();
    // A span whose serialization throws is logged and left out. The return only skips that one
    // span, so the rest still go out. Each span is finished before the vector is created, because
    // FlatBuffers does not allow nested object construction.
    spans.forEach(span -> {
      int index = 0;
      try {
        index = span.buildSpan(builder);
      } catch (Exception e) {
        logger.warn("error serializing a span", e);
        return;
      }
      spanIndexes.add(index);
    });

    final int spanVectorOffset = PostSpansRequest.createSpansVector(builder, spanIndexes.stream().mapToInt(v -> v).toArray());
    final int resourcesOffset = ProtocolUtils.createResource(builder, startupInfo.getResource());


    final int postSpansRequest = PostSpansRequest.createPostSpansRequest(builder, resourcesOffset, spanVectorOffset);
    builder.finish(postSpansRequest);
    // sizedByteArray copies only the bytes written, not the builder's whole buffer.
    return builder.sizedByteArray();
  }
}
