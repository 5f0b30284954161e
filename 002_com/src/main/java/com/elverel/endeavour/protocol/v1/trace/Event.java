/*
 * Builds one span event: a FlatBuffers table with five slots. Slot 0 is the time in epoch
 * nanoseconds, slot 1 the name string, slots 2 and 3 the custom and standard attribute vectors,
 * and slot 4 the dropped-attribute count. The name, the attribute tables and their vectors are
 * built first. The event is made with createEvent or with startEvent, the add calls and endEvent.
 * The returned offsets then go into Span.createEventsVector.
 */
package com.elverel.endeavour.protocol.v1.trace;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An event of a span: time in epoch nanoseconds, name, custom and standard attributes.
 */
@SuppressWarnings("unused")
public final class Event extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public Event __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public static int createEvent(FlatBufferBuilder builder,
      long timeUnixNano,
      int nameOffset,
      int customAttributesOffset,
      int standardAttributesOffset,
      long droppedAttributesCount) {
    // The two 8-byte longs are added ahead of the three 4-byte offsets to reduce padding. Slots
    // are fixed by number, not by call order.
    builder.startObject(5);
    Event.addDroppedAttributesCount(builder, droppedAttributesCount);
    Event.addTimeUnixNano(builder, timeUnixNano);
    Event.addStandardAttributes(builder, standardAttributesOffset);
    Event.addCustomAttributes(builder, customAttributesOffset);
    Event.addName(builder, nameOffset);
    return Event.endEvent(builder);
  }

  public static void startEvent(FlatBufferBuilder builder) {
    builder.startObject(5);
  }

  public static void addTimeUnixNano(FlatBufferBuilder builder, long timeUnixNano) {
    // A time of 0 equals the default and is left out, so it reads back as 0.
    builder.addLong(0, timeUnixNano, 0L);
  }

  public static void addName(FlatBufferBuilder builder, int nameOffset) {
    builder.addOffset(1, nameOffset, 0);
  }

  public static void addCustomAttributes(FlatBufferBuilder builder, int customAttributesOffset) {
    builder.addOffset(2, customAttributesOffset, 0);
  }

  public static int createCustomAttributesVector(FlatBufferBuilder builder, int[] data) {
    // The same layout as the standard vector below: 4-byte offsets to attribute tables, added from
    // the last index down so data[0] comes first.
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static void addStandardAttributes(FlatBufferBuilder builder, int standardAttributesOffset) {
    builder.addOffset(3, standardAttributesOffset, 0);
  }

  public static int createStandardAttributesVector(FlatBufferBuilder builder, int[] data) {
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static void addDroppedAttributesCount(FlatBufferBuilder builder, long droppedAttributesCount) {
    // Slot 4; a zero count is omitted.
    builder.addLong(4, droppedAttributesCount, 0L);
  }

  public static int endEvent(FlatBufferBuilder builder) {
    // The returned offset is only valid within this builder and is what the span's events vector
    // takes.
    int o = builder.endObject();
    return o;
  }
}
