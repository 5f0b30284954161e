/*
 * Reads and writes a FlatBuffers attribute table laid out like StandardKeyAnyValue, except that
 * slot 0 is an offset to a string key. The key string and the value table must both be built
 * before the table is started.
 */
package com.elverel.endeavour.protocol.v1.types;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An attribute with a custom (string) name. The value is a union, tagged by valueType:
 * 1 DoubleValue, 2 StringValue, 3 BooleanValue, 4 Int64Value, 5 ListStringValue.
 */
@SuppressWarnings("unused")
public final class StringKeyAnyValue extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public StringKeyAnyValue __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public String key() {
    int o = __offset(4);
    // Returns null when no key was written. The string is decoded from the buffer on each call.
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public byte valueType() {
    int o = __offset(6);
    return o != 0 ? bb.get(o + bb_pos) : 0;
  }

  public Table value(Table obj) {
    int o = __offset(8);
    // The caller picks obj by valueType(). A tag of 0 means no value type was stored.
    return o != 0 ? __union(obj, o) : null;
  }

  public static int createStringKeyAnyValue(FlatBufferBuilder builder,
      int keyOffset,
      byte valueType,
      int valueOffset) {
    builder.startObject(3);
    // Both 4-byte offsets go in before the 1-byte tag, largest first, to keep padding small.
    StringKeyAnyValue.addValue(builder, valueOffset);
    StringKeyAnyValue.addKey(builder, keyOffset);
    StringKeyAnyValue.addValueType(builder, valueType);
    return StringKeyAnyValue.endStringKeyAnyValue(builder);
  }

  public static void startStringKeyAnyValue(FlatBufferBuilder builder) {
    builder.startObject(3);
  }

  public static void addKey(FlatBufferBuilder builder, int keyOffset) {
    builder.addOffset(0, keyOffset, 0);
  }

  public static void addValueType(FlatBufferBuilder builder, byte valueType) {
    builder.addByte(1, valueType, 0);
  }

  public static void addValue(FlatBufferBuilder builder, int valueOffset) {
    builder.addOffset(2, valueOffset, 0);
  }

  public static int endStringKeyAnyValue(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
