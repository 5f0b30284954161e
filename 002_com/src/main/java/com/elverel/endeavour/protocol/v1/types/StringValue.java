/*
 * Reads and writes a FlatBuffers table holding one string in slot 0. The string is created in the
 * builder first, and its offset is then passed to createStringValue or addValue.
 */
package com.elverel.endeavour.protocol.v1.types;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A string value of an attribute.
 */
@SuppressWarnings("unused")
public final class StringValue extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public StringValue __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public String Value() {
    int o = __offset(4);
    // Slot 0 holds an offset to the string, which __string follows from the field position. An
    // absent field yields null, not an empty string.
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public static int createStringValue(FlatBufferBuilder builder,
      int valueOffset) {
    builder.startObject(1);
    StringValue.addValue(builder, valueOffset);
    return StringValue.endStringValue(builder);
  }

  public static void startStringValue(FlatBufferBuilder builder) {
    builder.startObject(1);
  }

  public static void addValue(FlatBufferBuilder builder, int valueOffset) {
    builder.addOffset(0, valueOffset, 0);
  }

  public static int endStringValue(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
