/*
 * Builds a span's status table, with an int code in slot 0 and an optional message string offset
 * in slot 1. The message string is built first. Then createStatus, or startStatus with the two add
 * calls and endStatus, gives the offset that Span.addStatus takes.
 */
package com.elverel.endeavour.protocol.v1.trace;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The status of a span: its canonical code and an optional message.
 */
@SuppressWarnings("unused")
public final class Status extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public Status __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public static int createStatus(FlatBufferBuilder builder,
      int code,
      int messageOffset) {
    // Both fields are 4 bytes, so the order of the two add calls has no effect on padding.
    builder.startObject(2);
    Status.addMessage(builder, messageOffset);
    Status.addCode(builder, code);
    return Status.endStatus(builder);
  }

  public static void startStatus(FlatBufferBuilder builder) {
    builder.startObject(2);
  }

  public static void addCode(FlatBufferBuilder builder, int code) {
    // A code of 0 equals the default and is not stored, so a reader sees 0 either way.
    builder.addInt(0, code, 0);
  }

  public static void addMessage(FlatBufferBuilder builder, int messageOffset) {
    // Passing 0 as the offset omits the message entirely.
    builder.addOffset(1, messageOffset, 0);
  }

  public static int endStatus(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
