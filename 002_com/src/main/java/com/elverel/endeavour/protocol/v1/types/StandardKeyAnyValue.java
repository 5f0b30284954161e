/*
 * Reads and writes a FlatBuffers table with a numeric key, a union tag and the union's table in
 * slots 0 to 2. A reader checks valueType() and passes value() an instance of the matching type,
 * which is then pointed at the stored table.
 */
package com.elverel.endeavour.protocol.v1.types;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An attribute with a standard name, given by its protocol key. The value is a union, tagged
 * by valueType: 1 DoubleValue, 2 StringValue, 3 BooleanValue, 4 Int64Value, 5 ListStringValue.
 */
@SuppressWarnings("unused")
public final class StandardKeyAnyValue extends Table {
  public void __init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    vtable_start = bb_pos - bb.getInt(bb_pos);
    vtable_size = bb.getShort(vtable_start);
  }

  public StandardKeyAnyValue __assign(int _i, ByteBuffer _bb) {
    __init(_i, _bb);
    return this;
  }

  public long key() {
    int o = __offset(4);
    return o != 0 ? bb.getLong(o + bb_pos) : 0L;
  }

  public byte valueType() {
    int o = __offset(6);
    // A missing tag reads as 0, which matches none of the listed types.
    return o != 0 ? bb.get(o + bb_pos) : 0;
  }

  public Table value(Table obj) {
    int o = __offset(8);
    return o != 0 ? __union(obj, o) : null;
  }

  public static int createStandardKeyAnyValue(FlatBufferBuilder builder,
      long key,
      byte valueType,
      int valueOffset) {
    // The value table must be ended before this, as the builder allows no nesting. Fields go in
    // largest first (the long, then the offset, then the byte) to keep padding small, while each
    // still lands in its own slot.
    builder.startObject(3);
    StandardKeyAnyValue.addKey(builder, key);
    StandardKeyAnyValue.addValue(builder, valueOffset);
    StandardKeyAnyValue.addValueType(builder, valueType);
    return StandardKeyAnyValue.endStandardKeyAnyValue(builder);
  }

  public static void startStandardKeyAnyValue(FlatBufferBuilder builder) {
    builder.startObject(3);
  }

  public static void addKey(FlatBufferBuilder builder, long key) {
    builder.addLong(0, key, 0L);
  }

  public static void addValueType(FlatBufferBuilder builder, byte valueType) {
    builder.addByte(1, valueType, 0);
  }

  public static void addValue(FlatBufferBuilder builder, int valueOffset) {
    builder.addOffset(2, valueOffset, 0);
  }

  public static int endStandardKeyAnyValue(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
