package com.elverel.model.vizql.service.session;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.util.JsonFormat;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.elverel.nativeapi.session.VqlSessionId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * worldUpdate must stay last in the order. writeTo and buildForOffline cut its "{}" placeholder
 * off the end of the serialized text. NON_EMPTY also drops "" and null values, such as an unset
 * client number.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({"sheetName", "layoutId", "newSessionId", "newClientNum","isDeferredBootstrap", "workbookLocale",
    "allowSubscriptions", "allowSubscribeOnDataPresent", "repositoryUrl",
    "connectionAttemptInfo", "sessionState", "worldUpdate"})
public class BootstrapResponse {

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
  private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
  private static final JsonFormat.Printer JSON_PROTO_PRINTER = JsonFormat.printer();
  /**
   * Placeholder serialized for the world update; replaced by the real chunks when writing.
   */
  private static String s_emptyWorldUpdate = "{}";
  // Characters trimmed from the payload's end are the placeholder (2) plus the closing brace (1).
  // For example, ...,"worldUpdate":{}} loses its last 3 characters.
  private static int s_emptyWorldUpdateSize = s_emptyWorldUpdate.length();
  private static int s_jsonObjectClosingBraceSize = 1;
  private VqlSessionId m_newSessionId = VqlSessionId.build("");
  // -1 means unset. It serializes as "" and is then omitted.
  private int m_newClientNum = -1;
  private final boolean m_isDeferredBootstrap;
  private final VizqlWorkerBootstrap.BootstrapResult m_result;
  private final CountDownLatch m_latch;

  public BootstrapResponse(VizqlWorkerBootstrap.BootstrapResult result) {
    this(result, null, false);
  }

  public BootstrapResponse(
      VizqlWorkerBootstrap.BootstrapResult result, CountDownLatch latch, boolean isDeferredBootstrap) {
    m_result = result;
    m_latch = latch;
    m_isDeferredBootstrap = isDeferredBootstrap;
  }

  /**
   * Getter method(s) serialize to JSON fields in the client contract, so do not contain any Java
   * specific things like `Object.getClass()` that would be serialized.
   * The following getter method(s) come from the bootstrap result:
   * - getClientResponse() for things like workbookLocale, allowSubscriptions
   * - getConnectionAttemptInfo(), because this has no operations besides get
   **/

  @JsonProperty(value = "newSessionId")
  public String getNewSessionId() {
    return m_newSessionId.toString();
  }

  @JsonProperty(value = "newClientNum")
  public String getNewClientNum() {
    return m_newClientNum == -1 ? "" : String.valueOf(m_newClientNum);
  }

  @JsonProperty(value = "isDeferredBootstrap")
  public boolean getIsDeferredBootstrap() {
    return m_isDeferredBootstrap;
  }

  @JsonProperty(value = "allowSubscribeOnDataPresent")
  public boolean getAllowSubscribeOnDataPresent() {
    // This is always true, whatever the bootstrap result.
    return true;
  }

  @JsonProperty(value = "sheetName")
  public String getSheetName() {
    return m_result.getClientResponse().getSheetName();
  }

  @JsonProperty(value = "layoutId")
  public String getLayoutId() {
    return m_result.getClientResponse().getLayoutId();
  }

  @JsonProperty(value = "workbookLocale")
  public String getWorkbookLocale() {
    return m_result.getClientResponse().getWorkbookLocale();
  }

  @JsonProperty(value = "allowSubscriptions")
  public boolean getAllowSubscriptions() {
    return m_result.getClientResponse().getAllowSubscriptions();
  }

  @JsonProperty(value = "repositoryUrl")
  public String getRepositoryUrl() {
    return m_result.getClientResponse().getRepositoryUrl();
  }

  @JsonRawValue
  @JsonProperty(value = "connectionAttemptInfo")
  public String getConnectionAttemptInfo() {
    String connectionAttemptInfo = m_result.getConnectionAttemptInfo();
    // An empty string becomes null so the raw field is omitted rather than written as empty raw
    // JSON.
    return connectionAttemptInfo.isEmpty() ? null : connectionAttemptInfo;
  }

  @JsonRawValue
  @JsonProperty(value = "sessionState")
  public String getSessionState() {
    try {
      if (!m_result.hasRecoveryResult()) {
        return null;
      }
      VizqlWorkerBootstrap.SessionRecoveryResult result = m_result.getRecoveryResult();
      // This is printed as JSON and inserted raw. A print failure yields null, which omits the
      // field.
      return JSON_PROTO_PRINTER.print(result);
    } catch (InvalidProtocolBufferException e) {
      return null;
    }
  }

  @JsonRawValue
  @JsonProperty(value = "worldUpdate")
  protected String getWorldUpdateForSerialization() {
    // Serialization always writes the placeholder. The real update is spliced in by
    // writePrimaryPayloadToStream.
    return s_emptyWorldUpdate;
  }

  public String getWorldUpdate() {
    VizqlWorkerBootstrap.WorldUpdate worldUpdate = m_result.getWorldUpdate();
    // Only chunk 0 is returned, and only when character sizes are recorded.
    if (worldUpdate.getChunkCharacterSizeCount() > 0) {
      return worldUpdate.getChunk(0).toStringUtf8();
    }
    return s_emptyWorldUpdate;
  }

  @JsonIgnore
  public long getChunksSize() {
    return m_result.getWorldUpdate().getChunkCount();
  }

  @JsonIgnore
  public VizqlWorkerBootstrap.BootstrapResult getBootstrapResult() {
    return m_result;
  }

  /** Builds the "size;" header that precedes each chunk written by writeTo. **/
  @JsonIgnore
  private static byte[] getChunkHeader(long size) {
    // For example, a size of 1234 gives the header "1234;".
    String lenHeader = String.format("%d;", size);
    return lenHeader.getBytes(UTF8_CHARSET);
  }

  private void writePrimaryPayloadToStream(String payload, OutputStream out) throws IOException {
    // Write the main `BootstrapResponse` content sans the chunked world update
    byte[] primaryPayloadWithoutWorldUpdate = payload.getBytes(UTF8_CHARSET);
    // Subtracting 3 is exact in bytes because the placeholder and brace are ASCII.
    out.write(
        primaryPayloadWithoutWorldUpdate,
        0,
        primaryPayloadWithoutWorldUpdate.length
            - s_emptyWorldUpdateSize
            - s_jsonObjectClosingBraceSize);

    // Then write the chunked world update overriding the placeholder
    VizqlWorkerBootstrap.WorldUpdate worldUpdate = m_result.getWorldUpdate();
    // This requires at least one chunk. Chunk 0 replaces the placeholder, then the brace that was
    // cut is restored.
    worldUpdate.getChunk(0).writeTo(out);
    out.write('}');
  }

  /** Write full response when returning world update and chunking large updates. **/
  @JsonIgnore
  public void writeTo(OutputStream out) throws IOException {
    VizqlWorkerBootstrap.WorldUpdate worldUpdate = m_result.getWorldUpdate();
    String payload = OBJECT_MAPPER.writeValueAsString(this);

    // With no chunks, the payload keeps its "{}" placeholder and is written whole in one frame.
    if (worldUpdate.getChunkCount() == 0) {
      out.write(getChunkHeader(payload.length()));
      out.write(payload.getBytes(UTF8_CHARSET));
      out.flush();
      return;
    }

    // First chunk is the response start marker and main `BootstrapResponse` content
    out.write(
        getChunkHeader(
            payload.length() + worldUpdate.getChunkCharacterSize(0) - s_emptyWorldUpdateSize));
    writePrimaryPayloadToStream(payload, out);
    out.flush();

    // Subsequent chunks include the initial header indicating their size
    long worldUpdateChunkCount = worldUpdate.getChunkCount();
    // Starts at 1 because chunk 0 went into the first frame. Each chunk is flushed so the client
    // receives it as soon as it is written.
    for (int i = 1; i < worldUpdateChunkCount; i++) {
      out.write(getChunkHeader(worldUpdate.getChunkCharacterSize(i)));
      worldUpdate.getChunk(i).writeTo(out);
      out.flush();
    }
  }

  @JsonIgnore
  public List<byte[]> buildForOffline() throws IOException {
    List<byte[]> chunks = new ArrayList<>();
    VizqlWorkerBootstrap.WorldUpdate worldUpdate = m_result.getWorldUpdate();
    long worldUpdateChunkCount = worldUpdate.getChunkCount();
    String payload = OBJECT_MAPPER.writeValueAsString(this);

    // With no chunks, the payload keeps its "{}" placeholder and is returned whole.
    if (worldUpdateChunkCount == 0) {
      chunks.add(payload.getBytes(UTF8_CHARSET));
      return chunks;
    }

    // Build initial bootstrap response chunk in a ByteArrayOutputStream to manipulate its
    // contents without mutating `this.m_result.getWorldUpdate().getChunk[0]`
    int initialBufferSize = (int) (payload.length() + worldUpdate.getChunkCharacterSize(0));
    ByteArrayOutputStream bos = new ByteArrayOutputStream(initialBufferSize);
    writePrimaryPayloadToStream(payload, bos);
    chunks.add(bos.toByteArray());

    // Add any subsequent world update chunks as raw bytes
    for (int i = 1; i < worldUpdateChunkCount; i++) {
      // Unlike writeTo, these later chunks carry no size header.
      chunks.add(worldUpdate.getChunk(i).toByteArray());
    }

    return chunks;
  }

  // Uncategorized setters and getters
  public void setNewSessionId(VqlSessionId sessionId) {
    m_newSessionId = sessionId;
  }

  public void setNewClientNum(int clientNum) {
    m_newClientNum = clientNum;
  }

  // Blocks until the latch is released. It returns at once when built with the one-argument
  // constructor.
  public void await() throws InterruptedException {
    if (m_latch != null) {
      m_latch.await();
    }
  }
}
