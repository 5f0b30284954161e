/*
 * Builds the resource table sent with requests: a vector of standard attribute tables in slot 0
 * and a dropped-attribute count in slot 1. The attribute tables and their vector must be built
 * before the resource is started. Then createResource, or startResource with the add calls and
 * endResource, returns the offset to pass into a request's addResource.
 */
package com.elverel.endeavour.protocol.v1.resource;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The resource (process, product, machine) that sends the spans: its standard attributes.
 */
@SuppressWarnings("unused")
public final class Resource extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public Resource __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public static int createResource(FlatBufferBuilder builder,
      int standardAttributesOffset,
      long droppedAttributesCount) {
    // The 8-byte count is added before the 4-byte offset, which keeps padding down; either order
    // still gives a valid table.
    builder.startObject(2);
    Resource.addDroppedAttributesCount(builder, droppedAttributesCount);
    Resource.addStandardAttributes(builder, standardAttributesOffset);
    return Resource.endResource(builder);
  }

  public static void startResource(FlatBufferBuilder builder) {
    builder.startObject(2);
  }

  public static void addStandardAttributes(FlatBufferBuilder builder, int standardAttributesOffset) {
    builder.addOffset(0, standardAttributesOffset, 0);
  }

  public static int createStandardAttributesVector(FlatBufferBuilder builder, int[] data) {
    // Each element is a 4-byte offset to an attribute table. The loop adds them last to first, so
    // data[0] reads back first.
    builder.startVector(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) {
      builder.addOffset(data[i]);
    }
    return builder.endVector();
  }

  public static void addDroppedAttributesCount(FlatBufferBuilder builder, long droppedAttributesCount) {
    // A count of 0 equals the default and is not written; a reader gets 0 for it anyway.
    builder.addLong(1, droppedAttributesCount, 0L);
  }

  public static int endResource(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
