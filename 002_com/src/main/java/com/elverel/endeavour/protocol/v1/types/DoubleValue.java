/*
 * Reads and writes a FlatBuffers table holding one double in field slot 0. It is built with
 * createDoubleValue, or with startDoubleValue, addValue and endDoubleValue in that order.
 */
package com.elverel.endeavour.protocol.v1.types;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A double value of an attribute.
 */
@SuppressWarnings("unused")
public final class DoubleValue extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    // The table begins with a signed offset to its vtable, and the vtable's first short is its
    // byte size. __offset reads that size to tell present fields from absent ones.
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public DoubleValue __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public double Value() {
    int o = __offset(4);
    return o != 0 ? bb.getDouble(o + bb_pos) : 0.0;
  }

  public static int createDoubleValue(FlatBufferBuilder builder,
      double value) {
    builder.startObject(1);
    DoubleValue.addValue(builder, value);
    return DoubleValue.endDoubleValue(builder);
  }

  public static void startDoubleValue(FlatBufferBuilder builder) {
    builder.startObject(1);
  }

  public static void addValue(FlatBufferBuilder builder, double value) {
    builder.addDouble(0, value, 0.0);
  }

  public static int endDoubleValue(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
