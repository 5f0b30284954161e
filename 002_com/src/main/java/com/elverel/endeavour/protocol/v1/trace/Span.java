/*
 * Builds a span table with fourteen slots, numbered 0 to 13 in the order the add methods list
 * them. Byte vectors hold the trace, span and parent ids. Offsets point to the trace state, name,
 * attribute vectors, events vector and status table. The kind is an int, and the times and dropped
 * counts are longs. Every child object must be built in the same builder before startSpan or
 * createSpan, because only one object can be open at a time. The returned offset goes into
 * PostSpansRequest.createSpansVector.
 */
package com.elverel.endeavour.protocol.v1.trace;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A span: ids, trace state, name, kind (1 internal, 2 server, 3 client, 4 producer,
 * 5 consumer), start and end in epoch nanoseconds, attributes, events and status.
 */
@SuppressWarnings("unused")
public final class Span extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public Span __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public static int createSpan(FlatBufferBuilder builder,
      int traceIdOffset,
      int spanIdOffset,
      int traceStateOffset,
      int parentSpanIdOffset,
      int nameOffset,
      int kind,
      long startTimeUnixNano,
      long endTimeUnixNano,
      int customAttributesOffset,
      int standardAttributesOffset,
      long droppedAttributesCount,
      int eventsOffset,
      long droppedEventsCount,
      int statusOffset) {
    // The four longs go in first, then the 4-byte offsets and the int kind, which reduces
    // alignment padding. The slot numbers, not the call order, decide where each field is read
    // from.
    builder.startObject(14);
    Span.addDroppedEventsCount(builder, droppedEventsCount);
    Span.addDroppedAttributesCount(builder, droppedAttributesCount);
    Span.addEndTimeUnixNano(builder, endTimeUnixNano);
    Span.addStartTimeUnixNano(builder, startTimeUnixNano);
    Span.addStatus(builder, statusOffset);
    Span.addEvents(builder, eventsOffset);
    Span.addStandardAttributes(builder, standardAttributesOffset);
    Span.addCustomAttributes(builder, customAttributesOffset);
    // A kind of 0 equals the default and is not written, so it reads as absent; the class comment
    // lists 1 to 5.
    Span.addKind(builder, kind);
    Span.addName(builder, nameOffset);
    Span.addParentSpanId(builder, parentSpanIdOffset);
    Span.addTraceState(builder, traceStateOffset);
    Span.addSpanId(builder, spanIdOffset);
    Span.addTraceId(builder, traceIdOffset);
    return Span.endSpan(builder);
  }

  public static void startSpan(FlatBufferBuilder builder) {
    builder.startObject(14);
  }

  public static void addTraceId(FlatBufferBuilder builder, int traceIdOffset) {
    builder.addOffset(0, traceIdOffset, 0);
  }

  public static int createTraceIdVector(FlatBufferBuilder builder, byte[] data) {
    // These are 1-byte elements with no alignment beyond one byte. The bytes are added last to
    // first, so {0x0a, 0x0b} is written 0x0b then 0x0a and reads back in the original order.
    builder.startVector(1, data.length, 1);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addByte(data[i]);
    }
    return builder.endVector();
  }

  public static void addSpanId(FlatBufferBuilder builder, int spanIdOffset) {
    builder.addOffset(1, spanIdOffset, 0);
  }

  public static int createSpanIdVector(FlatBufferBuilder builder, byte[] data) {
    builder.startVector(1, data.length, 1);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addByte(data[i]);
    }
    return builder.endVector();
  }

  public static void addTraceState(FlatBufferBuilder builder, int traceStateOffset) {
    builder.addOffset(2, traceStateOffset, 0);
  }

  public static void addParentSpanId(FlatBufferBuilder builder, int parentSpanIdOffset) {
    // Passing 0 leaves slot 3 unset, so no parent id is stored.
    builder.addOffset(3, parentSpanIdOffset, 0);
  }

  public static int createParentSpanIdVector(FlatBufferBuilder builder, byte[] data) {
    builder.startVector(1, data.length, 1);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addByte(data[i]);
    }
    return builder.endVector();
  }

  public static void addName(FlatBufferBuilder builder, int nameOffset) {
    builder.addOffset(4, nameOffset, 0);
  }

  public static void addKind(FlatBufferBuilder builder, int kind) {
    builder.addInt(5, kind, 0);
  }

  public static void addStartTimeUnixNano(FlatBufferBuilder builder, long startTimeUnixNano) {
    // Epoch nanoseconds fit in a long until about 292 years after 1970, since Long.MAX_VALUE is
    // about 9.22e18 ns. A value of 0 is omitted.
    builder.addLong(6, startTimeUnixNano, 0L);
  }

  public static void addEndTimeUnixNano(FlatBufferBuilder builder, long endTimeUnixNano) {
    builder.addLong(7, endTimeUnixNano, 0L);
  }

  public static void addCustomAttributes(FlatBufferBuilder builder, int customAttributesOffset) {
    builder.addOffset(8, customAttributesOffset, 0);
  }

  public static int createCustomAttributesVector(FlatBufferBuilder builder, int[] data) {
    // 4-byte offsets to custom attribute tables, added from the last index down.
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static void addStandardAttributes(FlatBufferBuilder builder, int standardAttributesOffset) {
    builder.addOffset(9, standardAttributesOffset, 0);
  }

  public static int createStandardAttributesVector(FlatBufferBuilder builder, int[] data) {
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static void addDroppedAttributesCount(FlatBufferBuilder builder, long droppedAttributesCount) {
    builder.addLong(10, droppedAttributesCount, 0L);
  }

  public static void addEvents(FlatBufferBuilder builder, int eventsOffset) {
    builder.addOffset(11, eventsOffset, 0);
  }

  public static int createEventsVector(FlatBufferBuilder builder, int[] data) {
    // Each entry must be the offset returned by Event.createEvent or Event.endEvent in this
    // builder.
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static void addDroppedEventsCount(FlatBufferBuilder builder, long droppedEventsCount) {
    // Slot 12; like the other counts, 0 is not written and reads back as 0.
    builder.addLong(12, droppedEventsCount, 0L);
  }

  public static void addStatus(FlatBufferBuilder builder, int statusOffset) {
    // Slot 13 takes a Status table offset; 0 leaves the span without a status.
    builder.addOffset(13, statusOffset, 0);
  }

  public static int endSpan(FlatBufferBuilder builder) {
    // Closes the table opened by startSpan or createSpan and returns its offset for the spans
    // vector.
    int o = builder.endObject();
    return o;
  }
}
