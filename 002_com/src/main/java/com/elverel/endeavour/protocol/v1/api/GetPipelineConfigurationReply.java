/*
 * Reads a pipeline configuration reply in place from a FlatBuffers byte buffer, with no copying.
 * getRootAs... must run first to point the object at the root table. After that, each accessor
 * looks up its field's slot in the vtable and falls back to null, false or 0 when the field is
 * absent. Each indexed accessor takes j from 0 up to the matching ...Length() minus one; j is not
 * checked here.
 */
package com.elverel.endeavour.protocol.v1.api;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The pipeline configuration: blocked (or, reverted, allowed) events, blocked spans and
 * the scrubbed attributes of events.
 */
@SuppressWarnings("unused")
public final class GetPipelineConfigurationReply extends Table {
  public static GetPipelineConfigurationReply getRootAsGetPipelineConfigurationReply(ByteBuffer _bb) {
    return getRootAsGetPipelineConfigurationReply(_bb, new GetPipelineConfigurationReply());
  }

  public static GetPipelineConfigurationReply getRootAsGetPipelineConfigurationReply(ByteBuffer _bb, GetPipelineConfigurationReply obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    // The four bytes at the buffer's position hold the root table's offset relative to that
    // position. For example, position 0 with a stored 12 puts the table at byte 12.
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    // A table begins with a signed offset back to its vtable, so subtracting it gives the vtable
    // start. The first short there is the vtable's size in bytes.
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public GetPipelineConfigurationReply __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public String blockedEvents(int j) {
    // Field n sits at vtable offset 4 + 2n, after the two leading shorts, so 4 is field 0. A
    // result of 0 means the field was not written.
    int o = __offset(4);
    // The vector holds 4-byte string offsets, so element j is at the vector start plus 4j; element
    // 2, for example, is at start + 8.
    return o != 0 ? __string(__vector(o) + j * 4) : null;
  }

  public int blockedEventsLength() {
    int o = __offset(4);
    return o != 0 ? __vector_len(o) : 0;
  }

  public boolean revertBlockedToAllowedEvents() {
    int o = __offset(6);
    // Stored as a single byte where any non-zero value is true; an absent field reads as false.
    return o != 0 ? 0 != bb.get(o + bb_pos) : false;
  }

  public SpanCondition blockedSpans(int j) {
    return blockedSpans(new SpanCondition(), j);
  }

  public SpanCondition blockedSpans(SpanCondition obj, int j) {
    int o = __offset(8);
    // Reusing obj avoids an allocation per element. __indirect follows the stored relative offset
    // to the nested table.
    return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
  }

  public int blockedSpansLength() {
    int o = __offset(8);
    return o != 0 ? __vector_len(o) : 0;
  }

  public ScrubbedAttributes scrubbedEventsAttributes(int j) {
    return scrubbedEventsAttributes(new ScrubbedAttributes(), j);
  }

  public ScrubbedAttributes scrubbedEventsAttributes(ScrubbedAttributes obj, int j) {
    int o = __offset(10);
    return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null;
  }

  public int scrubbedEventsAttributesLength() {
    int o = __offset(10);
    return o != 0 ? __vector_len(o) : 0;
  }
}
