/*
 * Reads and writes a FlatBuffers table holding one 64-bit integer in field slot 0. Its layout and
 * build order match the other single-value tables here.
 */
package com.elverel.endeavour.protocol.v1.types;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A 64-bit integer value of an attribute.
 */
@SuppressWarnings("unused")
public final class Int64Value extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public Int64Value __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public long Value() {
    int o = __offset(4);
    return o != 0 ? bb.getLong(o + bb_pos) : 0L;
  }

  public static int createInt64Value(FlatBufferBuilder builder,
      long value) {
    builder.startObject(1);
    Int64Value.addValue(builder, value);
    return Int64Value.endInt64Value(builder);
  }

  public static void startInt64Value(FlatBufferBuilder builder) {
    builder.startObject(1);
  }

  public static void addValue(FlatBufferBuilder builder, long value) {
    // A value of 0 equals the default and is not written. Value() then finds no field and returns
    // 0L, so the result is the same.
    builder.addLong(0, value, 0L);
  }

  public static int endInt64Value(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
