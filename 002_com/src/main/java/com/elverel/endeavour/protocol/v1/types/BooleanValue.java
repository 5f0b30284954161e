/*
 * Reads and writes a FlatBuffers table holding one boolean in field slot 0. Readers attach with
 * __assign. Writers use createBooleanValue, or the start, add and end calls in that order.
 */
package com.elverel.endeavour.protocol.v1.types;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A boolean value of an attribute.
 */
@SuppressWarnings("unused")
public final class BooleanValue extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public BooleanValue __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public boolean Value() {
    int o = __offset(4);
    // Vtable offset 4 is slot 0. When that slot is absent the default false is returned, so a
    // false that was written and a value never written read the same.
    return o != 0 ? 0 != bb.get(o + bb_pos) : false;
  }

  public static int createBooleanValue(FlatBufferBuilder builder,
      boolean value) {
    builder.startObject(1);
    BooleanValue.addValue(builder, value);
    return BooleanValue.endBooleanValue(builder);
  }

  public static void startBooleanValue(FlatBufferBuilder builder) {
    builder.startObject(1);
  }

  public static void addValue(FlatBufferBuilder builder, boolean value) {
    builder.addBoolean(0, value, false);
  }

  public static int endBooleanValue(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
