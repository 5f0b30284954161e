/*
 * Builds the body of a post of spans: a FlatBuffers table with the sending resource in slot 0 and
 * a vector of span tables in slot 1. The resource table, every Span table and the spans vector
 * come first, all in one builder. Then either createPostSpansRequest, or the start, add and end
 * calls, produce the table. finishPostSpansRequestBuffer with that offset completes the buffer.
 */
package com.elverel.endeavour.protocol.v1.api;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The body of a post of spans: the sending resource and the spans.
 */
@SuppressWarnings("unused")
public final class PostSpansRequest extends Table {
  public static PostSpansRequest getRootAsPostSpansRequest(ByteBuffer _bb) {
    return getRootAsPostSpansRequest(_bb, new PostSpansRequest());
  }

  public static PostSpansRequest getRootAsPostSpansRequest(ByteBuffer _bb, PostSpansRequest obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }

  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public PostSpansRequest __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public static int createPostSpansRequest(FlatBufferBuilder builder,
      int resourceOffset,
      int spansOffset) {
    // Each add call lands by slot number, so their order inside one open object does not change
    // the table read back.
    builder.startObject(2);
    PostSpansRequest.addSpans(builder, spansOffset);
    PostSpansRequest.addResource(builder, resourceOffset);
    return PostSpansRequest.endPostSpansRequest(builder);
  }

  public static void startPostSpansRequest(FlatBufferBuilder builder) {
    builder.startObject(2);
  }

  public static void addResource(FlatBufferBuilder builder, int resourceOffset) {
    builder.addOffset(0, resourceOffset, 0);
  }

  public static void addSpans(FlatBufferBuilder builder, int spansOffset) {
    builder.addOffset(1, spansOffset, 0);
  }

  public static int createSpansVector(FlatBufferBuilder builder, int[] data) {
    // The arguments mean elements of 4 bytes, data.length of them, aligned to 4.
    builder.startVector(4, data.length, 4);
    // The builder writes from the back of the buffer forward, so elements are added last to first.
    // For data {a, b, c}, c goes in first and the vector reads back as a, b, c.
    for (int i = data.length - 1; i >= 0; i--) {
      // Each entry must be the offset of a table already ended in this same builder.
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static int endPostSpansRequest(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }

  public static void finishPostSpansRequestBuffer(FlatBufferBuilder builder, int offset) {
    builder.finish(offset);
  }
}
